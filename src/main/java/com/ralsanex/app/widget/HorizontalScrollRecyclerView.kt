/*
 * Detects a horizontal swipe across a RecyclerView and reports it to a listener as a right or left
 * scroll. onInterceptTouchEvent records the DOWN position and marks the gesture as horizontal once
 * X travel passes the touch slop and exceeds Y travel. On UP or CANCEL it compares the total X
 * travel with a third of the screen width to choose a callback. The gesture flag is shared across
 * these events and is reset at DOWN and at the end of each gesture.
 */
package com.ralsanex.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils

import kotlin.math.abs

/**
 * 可横向滑动的RecyclerView
 */
class HorizontalScrollRecyclerView : RecyclerView {
    private var startX = 0f
    private var startY = 0f
    /**
     * True once the current gesture has been recognised as a horizontal drag; the callbacks on UP
     * or CANCEL fire only while it is set.
     */
    private var mIsVpDragger = false

    private var mViewScrollListener: onViewScrollListener? = null
    private val mTouchSlop: Int
    /**
     * Minimum signed X travel needed for a callback; on a 1080 px wide screen this is 360 px.
     */
    private val mScrollWidth: Int

    constructor(context: Context) : super(context) {
        val configuration = ViewConfiguration.get(getContext())
        mTouchSlop = configuration.scaledTouchSlop
        mScrollWidth = ScreenUtils.getScreenWidth() / 3
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val configuration = ViewConfiguration.get(getContext())
        mTouchSlop = configuration.scaledTouchSlop
        mScrollWidth = ScreenUtils.getScreenWidth() / 3
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val configuration = ViewConfiguration.get(getContext())
        mTouchSlop = configuration.scaledTouchSlop
        mScrollWidth = ScreenUtils.getScreenWidth() / 3
    }

    fun setViewScrollListener(listener: onViewScrollListener) {
        mViewScrollListener = listener
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = ev.y
                startX = ev.x
                mIsVpDragger = false
            }

            MotionEvent.ACTION_MOVE -> {
                // Once a horizontal drag is recognised, later MOVEs return false straight away and
                // skip RecyclerView's own interception, so this view does not take the gesture
                // from its children.
                if (mIsVpDragger) {
                    return false
                }
                var endY = ev.y
                var endX = ev.x
                val distanceX = abs(endX - startX)
                val distanceY = abs(endY - startY)
                // A move with more Y travel than X travel never counts as horizontal, however long
                // it is.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true
                    return false
                }
            }

            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                val endX = ev.x
                // Signed travel, positive when the finger moved right: with mScrollWidth 360,
                // ending 400 px to the right calls onRightScrolled, 400 px to the left calls
                // onLeftScrolled, and 200 px either way calls neither. CANCEL is handled like UP,
                // using its own X.
                val range = endX - startX
                if (range >= mScrollWidth && mIsVpDragger) {
                    mViewScrollListener?.onRightScrolled()
                } else if (range <= -mScrollWidth && mIsVpDragger) {
                    mViewScrollListener?.onLeftScrolled()
                }
                mIsVpDragger = false
            }

            else -> {}
        }
        return super.onInterceptTouchEvent(ev)
    }

    interface onViewScrollListener {
        fun onRightScrolled()

        fun onLeftScrolled()
    }
}
