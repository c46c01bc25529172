// Stand-in for XTabLayout (com.androidkun.xtablayout), which no registry serves: built on Material's
// TabLayout, so setupWithViewPager gives one tab per ViewPager page (its page title) that follows
// the pager both ways.
package com.androidkun.xtablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class XTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs)
