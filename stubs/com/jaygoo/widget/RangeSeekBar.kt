// Stand-in for RangeSeekBar (com.jaygoo.widget), which no registry serves: a horizontal bar between
// a min and a max with one thumb (single mode) or two (range mode, kept at least minInterval apart).
// Values set from code or by dragging are reported to the listener with isFromUser.
package com.jaygoo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * attrs is passed only to View and none of the library's rsb_ XML attributes is read, so mode,
 * range, interval and colours here come only from the setters, unlike the library, which takes
 * them from the layout.
 */
class RangeSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mode = SEEKBAR_MODE_SINGLE
    private var minProgress = 0f
    var maxProgress = 100f
        private set
    private var minInterval = 0f
    private var leftValue = 0f
    private var rightValue = 100f
    private var backColor = Color.LTGRAY
    private var progressColor = Color.rgb(0x35, 0x8D, 0xFF)
    private var listener: OnRangeChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private val radius = 10 * density
    /** 1 while the left thumb is dragged, 2 for the right one. */
    private var dragging = 0

    fun setSeekBarMode(mode: Int) {
        this.mode = mode
        setProgress(leftValue, rightValue)
    }

    fun setRange(min: Float, max: Float, minInterval: Float) {
        minProgress = min
        maxProgress = max
        this.minInterval = minInterval
        setProgress(leftValue, rightValue)
    }

    fun setProgressColor(backgroundColor: Int, progressColor: Int) {
        backColor = backgroundColor
        this.progressColor = progressColor
        invalidate()
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener) {
        this.listener = listener
    }

    fun setProgress(leftValue: Float, rightValue: Float) = update(leftValue, rightValue, false)

    private fun update(left: Float, right: Float, fromUser: Boolean) {
        var r = right.coerceIn(minProgress, maxProgress)
        var l = if (mode == SEEKBAR_MODE_RANGE) left.coerceIn(minProgress, maxProgress) else minProgress
        if (mode == SEEKBAR_MODE_RANGE && r - l < minInterval) {
            if (dragging == 1) l = maxOf(minProgress, r - minInterval) else r = minOf(maxProgress, l + minInterval)
        }
        leftValue = l
        rightValue = r
        invalidate()
        listener?.onRangeChanged(this, l, r, fromUser)
    }

    private fun xOf(value: Float): Float {
        val span = maxProgress - minProgress
        val track = width - paddingLeft - paddingRight - 2 * radius
        return paddingLeft + radius + if (span > 0) (value - minProgress) / span * track else 0f
    }

    private fun valueAt(x: Float): Float {
        val track = width - paddingLeft - paddingRight - 2 * radius
        if (track <= 0) return minProgress
        return minProgress + (x - paddingLeft - radius) / track * (maxProgress - minProgress)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (2 * radius + 8 * density).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        paint.strokeWidth = 3 * density
        paint.style = Paint.Style.STROKE
        paint.color = backColor
        canvas.drawLine(xOf(minProgress), cy, xOf(maxProgress), cy, paint)
        paint.color = progressColor
        canvas.drawLine(xOf(leftValue), cy, xOf(rightValue), cy, paint)
        val thumbs = if (mode == SEEKBAR_MODE_RANGE) listOf(leftValue, rightValue) else listOf(rightValue)
        for (value in thumbs) {
            paint.style = Paint.Style.FILL
            paint.color = Color.WHITE
            canvas.drawCircle(xOf(value), cy, radius, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1.5f * density
            paint.color = progressColor
            canvas.drawCircle(xOf(value), cy, radius, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = if (mode == SEEKBAR_MODE_RANGE &&
                    abs(event.x - xOf(leftValue)) < abs(event.x - xOf(rightValue))) 1 else 2
                // Both thumbs on the same spot: the side the finger is on picks the thumb.
                if (mode == SEEKBAR_MODE_RANGE && leftValue == rightValue) dragging = if (event.x < xOf(leftValue)) 1 else 2
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this, dragging == 1)
                move(event.x)
            }
            MotionEvent.ACTION_MOVE -> move(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging != 0) listener?.onStopTrackingTouch(this, dragging == 1)
                dragging = 0
            }
        }
        return true
    }

    private fun move(x: Float) {
        val value = valueAt(x)
        if (dragging == 1) update(minOf(value, rightValue), rightValue, true)
        else update(leftValue, maxOf(value, if (mode == SEEKBAR_MODE_RANGE) leftValue else minProgress), true)
    }

    companion object {
        const val SEEKBAR_MODE_SINGLE = 1
        const val SEEKBAR_MODE_RANGE = 2
    }
}
