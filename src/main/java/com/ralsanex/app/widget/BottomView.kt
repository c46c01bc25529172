/*
 * Implements a horizontal bottom tab bar on a RadioGroup that drives a ViewPager of fragments.
 * Buttons are added first, through addRadioButton, which maps each button to its fragment, or
 * addCustomButton, which gets no page. setupWithViewPager must come after them, because it builds
 * the adapter's list from that map in child order and then checks the first child. A check change
 * finds the checked child's index, looks up its fragment and moves the pager to that fragment's
 * position. An optional listener can swallow a touch release on any child by returning false.
 */
package com.ralsanex.app.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

class BottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioGroup(context, attrs),
    RadioGroup.OnCheckedChangeListener {

    /**
     * Keys are the button views themselves; custom buttons have no entry, so their lookups give
     * null and they get no page.
     */
    private val mButtonFragments: HashMap<View, Fragment> by lazy {
        hashMapOf<View, Fragment>()
    }

    /**
     * Both are assigned only in setupWithViewPager, which must run before getFragments,
     * getCurrentItem or any check change.
     */
    private lateinit var mViewPager: ViewPager
    private lateinit var mAdapter: FragmentAdapter

    /**
     * Read only when addRadioButton gets no unchecked icon, so setTintColor affects only buttons
     * added after it.
     */
    private var defaultTintColor: Int = Color.BLACK

    init {
        initView()
    }

    fun getFragments() = mAdapter.getmFragments()

    fun getCurrentItem(): Int {
        return mViewPager.currentItem
    }

    /**
     * The index counts every child, custom buttons included; a child that is not a RadioButton is
     * ignored. Checking fires onCheckedChanged, which moves the pager.
     */
    fun setCurrentItem(index: Int) {
        val childView = getChildAt(index)
        (childView as? RadioButton)?.isChecked = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Under AT_MOST the height becomes 48dp, e.g. 144px at density 3; EXACTLY and UNSPECIFIED
        // keep the spec's size.
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = dp2px(48F)
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    private fun initView() {
        setClipChildren(false)
        setGravity(Gravity.CENTER_VERTICAL)
        orientation = HORIZONTAL
        // The group listens to its own check changes so that tabs and pages stay in step.
        setOnCheckedChangeListener(this)
    }

    fun setupWithViewPager(viewPager: ViewPager, fm: FragmentManager) {
        mViewPager = viewPager
        mAdapter = FragmentAdapter(fm)
        // The adapter starts empty and is filled once the button map has been read.
        mViewPager.adapter = mAdapter

        val fragments = arrayListOf<Fragment>()
        childCount.let {
            // Every child is looked at, custom buttons included; only radio buttons map to a
            // fragment. Fragments follow child order.
            for (i in 0 until it) {
                mButtonFragments[getChildAt(i)]?.let {
                    fragments.add(it)
                }
            }
        }
        mAdapter.setNewData(fragments)

        (getChildAt(0) as RadioButton).isChecked = true
    }

    inner class FragmentAdapter @JvmOverloads constructor(
        private val fm: FragmentManager,
        fragments: List<Fragment>? = null
    ) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private val mFragments: MutableList<Fragment> by lazy {
            arrayListOf<Fragment>()
        }

        fun setNewData(fragments: List<Fragment>) {
            mFragments.clear()
            mFragments.addAll(fragments)
            notifyDataSetChanged()
        }

        fun addData(fragment: Fragment) {
            mFragments.add(fragment)
            notifyDataSetChanged()
        }

        fun getmFragments(): List<Fragment> {
            return mFragments
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        /**
         * Leaving pages are hidden instead of detached, so their fragments stay added to the
         * FragmentManager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            fm.beginTransaction().hide(getItem(position)).commitAllowingStateLoss()
        }

        /**
         * The base call adds the fragment or reuses one that is already added; showing it undoes
         * an earlier hide from destroyItem.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            fm.beginTransaction().show(fragment).commitAllowingStateLoss()
            return fragment
        }
    }

    /**
     * A false return from this listener swallows the release on the touched child.
     */
    private var mButtonListener: ((View) -> Boolean)? = null

    /**
     * With a listener set, an ACTION_UP over a child goes to the listener, and a false return
     * makes the group intercept, so the child gets a cancel instead of its click or check. Any
     * other case falls back to RadioGroup's default.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val isInterceptor = if (mButtonListener == null) {
            super.onInterceptTouchEvent(ev)
        } else {
            val buttonView = findViewByXY(ev.x, ev.y)
            if (buttonView != null &&
                ev.action == MotionEvent.ACTION_UP &&
                mButtonListener?.invoke(buttonView) == false
            ) {
                true
            } else {
                super.onInterceptTouchEvent(ev)
            }
        }
        return isInterceptor
    }

    /**
     * Returns the first child whose left, top, right and bottom contain the point truncated to
     * ints, in this group's coordinates; the right and bottom edges are excluded by Rect.contains.
     */
    fun findViewByXY(x: Float, y: Float): View? {
        var targetView: View? = null
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            val rect = Rect(child.left, child.top, child.right, child.bottom)
            if (rect.contains(x.toInt(), y.toInt())) {
                targetView = child
                break
            }
        }
        return targetView
    }

    /**
     * Passing -1 as uncheck means no unchecked icon. The callback runs before the button is added,
     * so it can still adjust it. Returns this for chaining.
     */
    fun addRadioButton(
        text: String,
        check: Int,
        uncheck: Int = -1,
        fragment: Fragment,
        callback: (RadioButton) -> Unit = {}
    ): BottomView {

        // 未提供未选中图标时，选中态使用着色后的图标
        val drawable = if (uncheck == -1) {
            // The untinted original becomes the unchecked image.
            ContextCompat.getDrawable(context, check)!!.let {
                generateDrawableChecker(
                    context,
                    getTintDrawable(it, defaultTintColor),
                    it
                ).apply {
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set here.
                    setBounds(0, 0, intrinsicWidth, minimumHeight)
                }
            }
        } else {
            generateDrawableChecker(context, check, uncheck).apply {
                setBounds(0, 0, intrinsicWidth, minimumHeight)
            }
        }

        RadioButton(context).also {
            val radioGroupLp =
                RadioGroup.LayoutParams(
                    0,
                    RadioGroup.LayoutParams.WRAP_CONTENT
                )
            // Width 0 with weight 1 splits the row equally among all buttons, custom ones
            // included; four buttons each get a quarter.
            radioGroupLp.weight = 1f
            it.setTextColor(
                generateColorChecked(
                    context,
                    Color.parseColor("#666F83"),
                    Color.parseColor("#358DFF")
                )
            )
            it.ellipsize = TextUtils.TruncateAt.MARQUEE
            it.gravity = Gravity.CENTER
            it.text = text
            // A transparent button drawable hides the radio circle, leaving only the icon and the
            // text.
            it.setButtonDrawable(android.R.color.transparent)
            it.setBackgroundResource(android.R.color.transparent)
            it.setLines(1)
            it.setPadding(0, 0, 0, 0)
            it.setCompoundDrawables(null, drawable, null, null)
            it.layoutParams = radioGroupLp

            callback(it)
            // RadioGroup gives an added RadioButton without an id a generated one;
            // onCheckedChanged matches on that id.
            addView(it)
            mButtonFragments[it] = fragment
        }
        return this
    }

    /**
     * The view takes an equal share of the width but maps to no page and is not a RadioButton, so
     * tapping it runs click without changing the tab.
     */
    fun addCustomButton(view: View, click: () -> Unit): BottomView {

        val radioGroupLp =
            RadioGroup.LayoutParams(
                0,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
        radioGroupLp.weight = 1f
        view.setOnClickListener {
            click.invoke()
        }
        view.layoutParams = radioGroupLp

        addView(view)
        return this
    }


    fun setOnClickListenerForButton(listener: ((View) -> Boolean)) {
        mButtonListener = listener
    }

    fun setTintColor(color: Int): BottomView {
        defaultTintColor = color
        return this
    }

    /**
     * Turns the checked id into a child index by scanning the children in order.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val count = childCount
        for (i in 0 until count) {
            val childAt = getChildAt(i)
            if (childAt.id == checkedId) {
                switchFragment(i)
                break
            }
        }
    }

    private fun switchFragment(index: Int) {
        // Child and page indexes differ when custom buttons sit between tabs: children [A, custom,
        // B] give pages [A, B], so child 2 maps to page 1.
        mViewPager.currentItem = getFragments().indexOf(mButtonFragments[getChildAt(index)])
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel: 48dp at density 2.625 gives 126 + 0.5, which truncates to
        // 126.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * A -1 for either resource leaves that state with a null drawable.
     */
    private fun generateDrawableChecker(context: Context, pressResId: Int, normalResId: Int): Drawable {
        var pressDraw: Drawable? = null
        var normalDraw: Drawable? = null
        if (pressResId != -1) {
            pressDraw = ContextCompat.getDrawable(context, pressResId)
        }

        if (normalResId != -1) {
            normalDraw = ContextCompat.getDrawable(context, normalResId)
        }
        return generateDrawableChecker(context, pressDraw, normalDraw)
    }

    private fun generateDrawableChecker(context: Context, pressDraw: Drawable?, normalDraw: Drawable?): Drawable {
        val stateListDrawable = StateListDrawable()
        // The checked entry comes first because StateListDrawable takes the first match; the
        // negated attribute matches any state without checked.
        stateListDrawable.addState(IntArray(1) { android.R.attr.state_checked }, pressDraw)
        stateListDrawable.addState(IntArray(1) { -android.R.attr.state_checked }, normalDraw)
        // Image changes fade over 160ms, only on API levels above 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            stateListDrawable.setEnterFadeDuration(160)
            stateListDrawable.setExitFadeDuration(160)
        }
        return stateListDrawable
    }

    /**
     * Both arguments are color ints, paired index by index with the states: the first for
     * unchecked, the second for checked.
     */
    private fun generateColorChecked(context: Context, normalResId: Int, pressResId: Int): ColorStateList {
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(normalResId, pressResId)
        return ColorStateList(states, colors)
    }

    private fun getTintDrawable(drawable: Drawable, color: Int): Drawable {
        val constantState = drawable.constantState
        val tintDrawable =
            DrawableCompat.wrap(if (constantState == null) drawable else constantState.newDrawable()).mutate()
        tintDrawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        DrawableCompat.setTint(tintDrawable, color)
        return tintDrawable
    }

}
