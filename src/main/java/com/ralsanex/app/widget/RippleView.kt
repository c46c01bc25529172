package com.ralsanex.app.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Scanning animation: rings grow from the centre and fade out, over and over, once
 * startRippleAnimation() is called.
 */
class RippleView : View {
    private val rings = 3
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#358DFF")
    }
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun startRippleAnimation() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (animator == null) return
        val maxRadius = minOf(width, height) / 2f
        for (i in 0 until rings) {
            // Rings are spread evenly over one cycle; each fades as it grows.
            val f = (fraction + i.toFloat() / rings) % 1f
            paint.alpha = ((1 - f) * 120).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * f, paint)
        }
    }
}
