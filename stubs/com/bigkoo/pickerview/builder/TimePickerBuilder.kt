// Stand-in for Android-PickerView (com.bigkoo.pickerview.builder), which no registry serves: sets up a
// TimePickerView (which fields show, the allowed range) for a listener.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null

    /** Shown fields: year, month, day, hours, minutes, seconds. */
    fun setType(type: BooleanArray) = apply { this.type = type }

    /** Earliest and latest date allowed; null leaves that end open. */
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun build() = TimePickerView(context, listener, type, startDate, endDate)
}
