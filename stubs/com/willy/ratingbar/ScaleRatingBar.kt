// Stand-in for SimpleRatingBar's ScaleRatingBar (com.willy.ratingbar), which no registry serves: a
// row of five stars filled up to `rating`. A tap or drag sets the rating in whole stars; a tap only
// while clickable, and neither while it is an indicator.
package com.willy.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val numStars = 5
    private val starSize = 24 * resources.displayMetrics.density
    private val gap = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()

    var rating = 0f
        set(value) {
            field = value.coerceIn(0f, numStars.toFloat())
            invalidate()
        }

    private var indicator = false

    fun setIsIndicator(isIndicator: Boolean) {
        indicator = isIndicator
    }

    init {
        isClickable = true
        val r = starSize / 2
        for (i in 0 until 10) {
            val radius = if (i % 2 == 0) r else r * 0.45f
            val angle = Math.PI / 5 * i - Math.PI / 2
            val x = (r + radius * cos(angle)).toFloat()
            val y = (r + radius * sin(angle)).toFloat()
            if (i == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (numStars * starSize + (numStars - 1) * gap).toInt() + paddingLeft + paddingRight
        val h = starSize.toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until numStars) {
            canvas.save()
            canvas.translate(paddingLeft + i * (starSize + gap), paddingTop.toFloat())
            paint.color = Color.rgb(0xDD, 0xDD, 0xDD)
            canvas.drawPath(star, paint)
            val fill = (rating - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.clipRect(0f, 0f, starSize * fill, starSize)
                paint.color = Color.rgb(0xFF, 0xB4, 0x00)
                canvas.drawPath(star, paint)
            }
            canvas.restore()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || indicator) return false
        if (!isClickable && event.actionMasked != MotionEvent.ACTION_MOVE) return false
        val x = event.x - paddingLeft
        rating = kotlin.math.ceil(x / (starSize + gap)).coerceIn(0f, numStars.toFloat())
        if (event.actionMasked == MotionEvent.ACTION_UP) performClick()
        return true
    }
}
