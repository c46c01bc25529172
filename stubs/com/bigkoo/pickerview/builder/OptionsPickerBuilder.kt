// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder), which no registry serves: sets up an
// OptionsPickerView (its title) for a listener.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    private var title: String? = null

    fun setTitleText(title: String) = apply { this.title = title }

    fun <T> build() = OptionsPickerView<T>(context, listener, title)
}
