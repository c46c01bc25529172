// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry serves: told of value changes and
// of drags starting and stopping.
package com.jaygoo.widget

interface OnRangeChangedListener {
    fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean)

    fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean)

    fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean)
}
