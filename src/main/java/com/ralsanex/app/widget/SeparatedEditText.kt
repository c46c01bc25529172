package com.ralsanex.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.InputFilter
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.blankj.utilcode.util.SizeUtils

/**
 * PIN input: one box per character (6), each entered character drawn in its box.
 */
class SeparatedEditText : AppCompatEditText {
    private val count = 6
    private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = SizeUtils.dp2px(1f).toFloat()
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val box = RectF()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        filters = arrayOf(InputFilter.LengthFilter(count))
        isCursorVisible = false
        background = null
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // New characters always go at the end.
        val end = text?.length ?: 0
        if (selStart != end || selEnd != end) setSelection(end) else super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDraw(canvas: Canvas) {
        val gap = SizeUtils.dp2px(8f).toFloat()
        val half = boxPaint.strokeWidth / 2
        val size = minOf((width - paddingLeft - paddingRight - gap * (count - 1)) / count, (height - paddingTop - paddingBottom).toFloat())
        val left = paddingLeft + (width - paddingLeft - paddingRight - size * count - gap * (count - 1)) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        val value = text?.toString() ?: ""
        textPaint.textSize = textSize
        textPaint.color = currentTextColor
        val baseline = top + size / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        for (i in 0 until count) {
            val x = left + i * (size + gap)
            box.set(x + half, top + half, x + size - half, top + size - half)
            // The box to type into next is marked.
            boxPaint.color = if (i == value.length && isFocused) Color.parseColor("#358DFF") else Color.parseColor("#CCCCCC")
            canvas.drawRoundRect(box, SizeUtils.dp2px(4f).toFloat(), SizeUtils.dp2px(4f).toFloat(), boxPaint)
            if (i < value.length) canvas.drawText(value[i].toString(), x + size / 2, baseline, textPaint)
        }
    }
}
