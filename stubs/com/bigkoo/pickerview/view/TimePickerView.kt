// Stand-in for Android-PickerView (com.bigkoo.pickerview.view), which no registry serves: a dialog of
// number wheels for the shown fields (year, month, day, hours, minutes, seconds), starting at now.
// OK calls the listener with the picked Date, kept within the range; hidden time fields count as 0.
package com.bigkoo.pickerview.view

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

class TimePickerView(
    private val context: Context,
    private val listener: OnTimeSelectListener,
    private val type: BooleanArray,
    private val startDate: Calendar?,
    private val endDate: Calendar?
) {
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)

    fun show() {
        val now = clamp(Calendar.getInstance())
        val year = now.get(Calendar.YEAR)
        val minYear = startDate?.get(Calendar.YEAR) ?: (year - 100)
        val maxYear = endDate?.get(Calendar.YEAR) ?: (maxOf(minYear, year) + 100)
        val ranges = arrayOf(minYear..maxYear, 1..12, 1..now.getActualMaximum(Calendar.DAY_OF_MONTH), 0..23, 0..59, 0..59)
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        val wheels = fields.indices.map { i ->
            NumberPicker(context).apply {
                minValue = ranges[i].first
                maxValue = ranges[i].last
                value = now.get(fields[i]) + if (i == 1) 1 else 0
                if (i > 0) setFormatter { String.format("%02d", it) }
                if (type.getOrElse(i) { false }) row.addView(this)
            }
        }
        // The day wheel follows the length of the picked month.
        val fitDays = NumberPicker.OnValueChangeListener { _, _, _ ->
            val c = Calendar.getInstance().apply { clear(); set(wheels[0].value, wheels[1].value - 1, 1) }
            wheels[2].maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }
        wheels[0].setOnValueChangedListener(fitDays)
        wheels[1].setOnValueChangedListener(fitDays)
        AlertDialog.Builder(context)
            .setView(row)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val picked = Calendar.getInstance().apply { clear() }
                for (i in fields.indices) {
                    val shown = type.getOrElse(i) { false }
                    val value = when {
                        shown -> wheels[i].value - if (i == 1) 1 else 0
                        i >= 3 -> 0
                        else -> now.get(fields[i])
                    }
                    picked.set(fields[i], value)
                }
                listener.onTimeSelect(clamp(picked).time, row)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Only the year wheel is held to the range; any other date outside it is swapped on OK for a
     * copy of the nearer end, time included, whereas the library's own wheels stop at the range's
     * first and last months and days, so such a date can't be picked.
     */
    private fun clamp(c: Calendar): Calendar = when {
        startDate != null && c.before(startDate) -> startDate.clone() as Calendar
        endDate != null && c.after(endDate) -> endDate.clone() as Calendar
        else -> c
    }
}
