/*
 * Holds a list of fragments with parallel titles for a ViewPager. setNewData replaces both lists
 * and notifies, while addData appends without notifying. getItemPosition returns POSITION_NONE, so
 * each notify rebuilds every page: instantiateItem shows the fragment, and destroyItem hides one
 * still in the list. release and releaseWithoutNotify empty the FragmentManager and both lists,
 * and clear only empties the lists.
 */
package com.ralsanex.app.core.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

open class CommonPagerAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val mFragments: MutableList<Fragment> by lazy { ArrayList<Fragment>() }
    private val titles: MutableList<String> by lazy { ArrayList<String>() }

    /**
     * When titles is left empty, getPageTitle falls back to the superclass for every position.
     */
    fun setNewData(fragments: List<Fragment>, titles: List<String> = arrayListOf()): CommonPagerAdapter {
        mFragments.clear()
        mFragments.addAll(fragments)
        this.titles.clear()
        this.titles.addAll(titles)
        notifyDataSetChanged()
        return this
    }

    fun addData(fragment: Fragment, title: String): CommonPagerAdapter {
        // Neither addData overload notifies, so the caller must call notifyDataSetChanged after
        // adding.
        mFragments.add(fragment)
        titles.add(title)
        return this
    }

    fun addData(fragment: Fragment): CommonPagerAdapter {
        mFragments.add(fragment)
        // A blank title keeps the titles list aligned index for index with mFragments.
        titles.add("")
        return this
    }

    fun getmFragments() = mFragments

    fun getFragmentTitles(): Array<String> = if (titles.size == 0) arrayOf() else titles.toTypedArray()

    /**
     * Ids come from the fragment instance rather than its position, so a different fragment placed
     * at the same position gets a different id.
     */
    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()

    override fun getPageTitle(position: Int): CharSequence? =
        if (position <= titles.size - 1) {
            titles[position]
        } else {
            super.getPageTitle(position)
        }


    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    override fun getItemPosition(obj: Any): Int {
        return FragmentPagerAdapter.POSITION_NONE
    }

    /**
     * Fragments still in the list are hidden rather than detached, so they keep their state; one
     * that new data has replaced is detached.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        try {
            if (mFragments.contains(obj)) {
                fm.beginTransaction().hide(obj as Fragment).commitAllowingStateLoss()
            } else
                super.destroyItem(container, position, obj)
        } catch (e: IndexOutOfBoundsException) {

        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass reattaches or adds the fragment, and show undoes a hide from an earlier
        // destroyItem.
        val fragment = super.instantiateItem(container, position) as Fragment
        fm.beginTransaction().show(fragment).commitAllowingStateLoss()
        return fragment
    }

    fun release() {
        // With an empty list this does nothing and sends no notify.
        if (mFragments.size == 0) {
            return
        }
        releaseWithoutNotify()
        notifyDataSetChanged()
    }

    fun releaseWithoutNotify() {
        val transaction = fm.beginTransaction()
        // This covers every fragment the manager holds, including any not added through this
        // adapter.
        val flist = fm.fragments
        for (i in flist) {
            transaction.detach(i).remove(i)
        }
        fm.fragments.clear()
        // commitNow finishes the removal before the lists are cleared.
        transaction.commitNowAllowingStateLoss()

        mFragments.clear()
        titles.clear()
    }

    /**
     * The fragments are not removed from the FragmentManager here.
     */
    fun clear() {
        mFragments.clear()
        titles.clear()
        notifyDataSetChanged()
    }
}
