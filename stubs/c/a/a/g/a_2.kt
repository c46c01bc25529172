// Stand-in for a picker library kept under hidden names (c.a.a.g), which no registry serves: an
// options picker. a(title) sets the title, a() gives the picker, a(list) sets its options and j()
// shows them as a list dialog; a tap reports the option's position to the listener.
package c.a.a.g

import android.app.AlertDialog
import android.content.Context
import c.a.a.i.e

class a_2(private val context: Context, private val listener: e) {
    private var title: String? = null
    private var options: List<String> = emptyList()

    fun a(title: String): a_2 = apply { this.title = title }

    fun a(): a_2 = this

    fun a(options: List<String>) {
        this.options = options
    }

    fun j() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(options.toTypedArray()) { dialog, which ->
                listener.a(which, 0, 0, (dialog as AlertDialog).listView)
            }
            .show()
    }
}
