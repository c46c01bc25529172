// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves: a
// container holding its content child. Pulling the content down past a threshold (when it cannot
// scroll further up) refreshes, pulling it up at its end loads more; autoRefresh refreshes from
// code. A spinner shows while busy until finishRefresh / finishLoadMore. Once no more data is
// flagged, load-more stays off until resetNoMoreData.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {

    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableRefresh = true
    private var enableLoadMore = true
    private var noMoreData = false
    private var refreshing = false
    private var loading = false
    /** 1 while the content is pulled down, -1 while pulled up, 0 otherwise. */
    private var pull = 0
    private var downY = 0f
    private var offset = 0f
    private val mainHandler = Handler(Looper.getMainLooper())
    private val slop = ViewConfiguration.get(context).scaledTouchSlop
    private val trigger = 64 * resources.displayMetrics.density
    // Added first, so the content is drawn over it and uncovers it when moved.
    private val indicator = ProgressBar(context).apply { visibility = GONE }

    init {
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pull = 0
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                if (pull == 0 && !refreshing && !loading) {
                    pull = when {
                        dy > slop && enableRefresh && refreshListener != null &&
                                !canScroll(this, -1, ev.x, ev.y) -> 1
                        dy < -slop && enableLoadMore && !noMoreData && loadMoreListener != null &&
                                !canScroll(this, 1, ev.x, ev.y) -> -1
                        else -> 0
                    }
                    if (pull != 0) {
                        downY = ev.y
                        val cancel = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                    }
                }
                if (pull != 0) {
                    val d = (ev.y - downY) / 2
                    setOffset(if (pull > 0) max(0f, d) else min(0f, d))
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (pull != 0) {
                val direction = pull
                pull = 0
                if (ev.actionMasked == MotionEvent.ACTION_UP && abs(offset) >= trigger) {
                    if (direction > 0) startRefresh() else startLoadMore()
                } else {
                    settle()
                }
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Whether a view under (x, y), in v's coordinates, can still scroll in direction dir. */
    private fun canScroll(v: View, dir: Int, x: Float, y: Float): Boolean {
        if (v !== this && v.canScrollVertically(dir)) return true
        if (v !is ViewGroup) return false
        for (i in v.childCount - 1 downTo 0) {
            val c = v.getChildAt(i)
            val cx = x + v.scrollX - c.left - c.translationX
            val cy = y + v.scrollY - c.top - c.translationY
            if (c.visibility == VISIBLE && cx >= 0 && cy >= 0 && cx < c.width && cy < c.height &&
                canScroll(c, dir, cx, cy)) return true
        }
        return false
    }

    private fun setOffset(value: Float) {
        offset = value
        for (i in 0 until childCount) getChildAt(i).takeIf { it !== indicator }?.translationY = value
    }

    private fun showIndicator(gravity: Int) {
        (indicator.layoutParams as LayoutParams).gravity = gravity or Gravity.CENTER_HORIZONTAL
        indicator.visibility = VISIBLE
        indicator.requestLayout()
    }

    /** Moves the content back to its place and hides the spinner. */
    private fun settle() {
        indicator.visibility = GONE
        offset = 0f
        for (i in 0 until childCount) {
            getChildAt(i).takeIf { it !== indicator }?.animate()?.translationY(0f)?.setDuration(200)?.start()
        }
    }

    private fun startRefresh() {
        refreshing = true
        setOffset(trigger)
        showIndicator(Gravity.TOP)
        refreshListener?.onRefresh(this)
    }

    private fun startLoadMore() {
        loading = true
        setOffset(-trigger)
        showIndicator(Gravity.BOTTOM)
        loadMoreListener?.onLoadMore(this)
    }

    fun setOnRefreshListener(listener: OnRefreshListener) = apply { refreshListener = listener }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) = apply { loadMoreListener = listener }

    fun setEnableRefresh(enabled: Boolean) = apply { enableRefresh = enabled }

    fun setEnableLoadMore(enabled: Boolean) = apply { enableLoadMore = enabled }

    fun finishRefresh(delayed: Int = 0): SmartRefreshLayout = finishLater(delayed) { refreshing.also { refreshing = false } }

    fun finishLoadMore(delayed: Int = 0): SmartRefreshLayout = finishLater(delayed) { loading.also { loading = false } }

    fun finishLoadMore(success: Boolean): SmartRefreshLayout = finishLoadMore()

    /** After [delayed] ms, lets the content settle back if [wasBusy] (which ends the refresh or load). */
    private fun finishLater(delayed: Int, wasBusy: () -> Boolean): SmartRefreshLayout = apply {
        mainHandler.postDelayed({ if (wasBusy()) settle() }, delayed.toLong())
    }

    fun finishRefreshWithNoMoreData(): SmartRefreshLayout {
        noMoreData = true
        return finishRefresh()
    }

    fun finishLoadMoreWithNoMoreData(): SmartRefreshLayout {
        noMoreData = true
        return finishLoadMore()
    }

    fun resetNoMoreData() = apply { noMoreData = false }

    /** Refreshes as if pulled: shows the spinner and calls the refresh listener. */
    fun autoRefresh(): Boolean {
        if (!enableRefresh || refreshing || loading) return false
        startRefresh()
        return true
    }
}
