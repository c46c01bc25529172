// Stand-in for Android-PickerView (com.bigkoo.pickerview.view), which no registry serves: shows its
// options as a list dialog; a tap reports the option's position to the listener.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

class OptionsPickerView<T>(
    private val context: Context,
    private val listener: OnOptionsSelectListener,
    private val title: String?
) {
    private var options: List<T> = emptyList()

    fun setPicker(options: List<T>) {
        this.options = options
    }

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(options.map { it.toString() }.toTypedArray()) { dialog, which ->
                listener.onOptionsSelect(which, 0, 0, (dialog as AlertDialog).listView)
            }
            .show()
    }
}
