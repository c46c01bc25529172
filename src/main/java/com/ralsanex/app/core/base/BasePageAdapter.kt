/*
 * Reuses page views in a ViewPager. Each inflated view is added to the container once and kept in
 * mViewSets, and a tag under key -2345 records whether it is in use. instantiateItem takes a free
 * view or inflates a new one, marks it used and binds it through setData. destroyItem clears Glide
 * loads on the view and marks it free, but leaves it in the container. The page object is the view
 * itself.
 */
package com.ralsanex.app.core.base

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.ralsanex.app.core.glide.GlideApp

/**
 * 描述：视图复用viewpager适配器
 */
abstract class BasePageAdapter<T>(val mContext: Context, val mImageUrls: List<T>, val resourceId: Int) : PagerAdapter() {

    /**
     * The set only grows, so it ends up holding as many views as were ever in use at the same
     * time.
     */
    protected val mViewSets = mutableSetOf<View>()

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The view is its own key, as instantiateItem returns it.
        return view == obj
    }

    override fun getCount(): Int {
        return mImageUrls.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        releaseView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return findFreeView(container, position)
    }

    /**
     * description: 设置数据
     *
     * resultView  findview的结果
     *
     * data 数据
     *
     * position 当前pos
     */
    abstract fun setData(resultView: View, data: T, position: Int)

    protected fun getItem(position: Int): T {
        return mImageUrls[position]
    }

    /**
     * description: 查找可复用的view并赋值
     *
     * 大致策略就是  所有view存起来，每次进行判断是否可以使用，可以设置新的数据
     *
     * tag -2345 标记该view是否正在使用
     */
    private fun findFreeView(container: ViewGroup, position: Int): View {
        var resultView: View? = null

        for (view in mViewSets) {
            // Every view in the set has a Boolean under this key, since each is tagged true before
            // it is returned.
            if (!(view.getTag(-2345) as Boolean)) {
                resultView = view
                break
            }
        }

        if (resultView == null) {
            resultView = View.inflate(mContext, resourceId, null) ?: throw NullPointerException()
            container.addView(resultView)
            mViewSets.add(resultView)
            Log.e("pager_dev",mViewSets.size.toString()+"为当前set数量")
        }
        resultView.setTag(-2345, true)


        // The reused view is rebound at every position, so setData must overwrite all the content
        // it shows.
        setData(resultView, getItem(position), position)
        return resultView
    }


    private fun releaseView(view: View) {
        // Clearing Glide first keeps a pending load from landing on the view after it is rebound.
        GlideApp.with(mContext).clear(view)
        view.setTag(-2345, false)
    }
}
