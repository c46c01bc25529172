/*
 * Builds a price filter panel from a list of preset ranges, a label and a two-thumb seek bar, and
 * reports the chosen minimum and maximum through a single listener. The children are created in
 * code once XML inflation finishes. Picking a preset checks that row, resets the label and seek
 * bar to the full range and reports the preset's bounds. Dragging the seek bar reports its values
 * times 100 and clears the preset selection. Preset rows come from setSelectableData, which maps
 * caller items into RVDataBean rows.
 */
package com.ralsanex.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.ralsanex.app.R

class PriceFilterView : LinearLayout {
    private lateinit var mPriceRecyclerView: RecyclerView
    private lateinit var mPriceRangeSeekBar: RangeSeekBar
    private var mPriceFilterSelectListener: PriceFilterSelectListener? = null
    private val price_min_value = 0f
    /**
     * The seek bar works in hundreds, so this maximum becomes a seek bar maximum of 100.
     */
    private val price_max_value = 10000f
    private val mRVAdapter by lazy { RVAdapter() }
    private lateinit var mPriceCurTextView: TextView
    private var themeColor = Color.parseColor("#358DFF")

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Skipped in the layout editor preview.
        if (isInEditMode) return
        initView()

    }

    private fun initView() {
        orientation = VERTICAL

        mPriceRecyclerView = RecyclerView(context)
        mPriceRecyclerView.overScrollMode = OVER_SCROLL_NEVER
        mPriceRecyclerView.layoutManager = LinearLayoutManager(context)
        mPriceRecyclerView.adapter = mRVAdapter
        mRVAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as RVDataBean<*>
            mRVAdapter.check(position)
            mPriceCurTextView.text = "0 - 不限"
            // Returns the seek bar to its full range. The isFromUser check drops this programmatic
            // change, so it does not clear the row that was just checked.
            mPriceRangeSeekBar.setProgress(0f, price_max_value/100f)
            mPriceFilterSelectListener?.selectedPrice(item.min, item.max)
        }
        val recyclerParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(mPriceRecyclerView, recyclerParams)
        addLine()
        mPriceCurTextView = TextView(context)
        mPriceCurTextView.gravity = Gravity.CENTER
        mPriceCurTextView.text = "0 - 不限"
        val textParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        textParams.topMargin = SizeUtils.dp2px(24f)
        textParams.bottomMargin = SizeUtils.dp2px(12f)
        addView(mPriceCurTextView, textParams)
        mPriceRangeSeekBar = RangeSeekBar(context)
        val seekBarParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        seekBarParams.leftMargin = SizeUtils.dp2px(24f)
        seekBarParams.rightMargin = SizeUtils.dp2px(24f)
        mPriceRangeSeekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE)
        mPriceRangeSeekBar.setRange(price_min_value, price_max_value/100f, 2f)
        mPriceRangeSeekBar.setProgressColor(Color.parseColor("#F7F8FA"), themeColor)
        mPriceRangeSeekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Only changes reported as coming from the user update the label, notify the
                // listener and clear the preset row.
                if (!isFromUser) return
                //设置不限数量
                if (rightValue.toInt() == mPriceRangeSeekBar.maxProgress.toInt()){
                    mPriceCurTextView.text = "${leftValue.toInt() * 100} - 不限"
                }else{
                    // Left 12.6 and right 45.3 truncate to 12 and 45, showing "1200 - 4500元" and
                    // reporting (1200, 4500).
                    mPriceCurTextView.text = "${leftValue.toInt() * 100} - ${rightValue.toInt() * 100}元"
                }
                mPriceFilterSelectListener?.selectedPrice(
                    leftValue.toInt() * 100,
                    rightValue.toInt() * 100
                )
                mRVAdapter.uncheck()
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

        })
        addView(mPriceRangeSeekBar, seekBarParams)
        mPriceRangeSeekBar.setProgress(price_min_value, price_max_value/100f)
    }

    private fun addLine() {
        val view = View(context)
        view.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.dp2px(1f)))
    }

    /**
     * Each row is a plain TextView built in onCreateDefViewHolder rather than inflated from the -1
     * layout id given to the base adapter.
     */
    private inner class RVAdapter :
        BaseQuickAdapter<RVDataBean<*>, BaseViewHolder>(-1) {

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val textView = TextView(context)
            val rowParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(40f))
            textView.setLayoutParams(RecyclerView.LayoutParams(rowParams))
            textView.textSize = 14f
            textView.gravity = Gravity.CENTER
            textView.setTextColor(ColorUtils.string2Int("#111A34"))
            return BaseViewHolder(textView)
        }

        override fun convert(
            holder: BaseViewHolder,
            item: RVDataBean<*>
        ) {
            val itemView = holder.itemView as TextView
            itemView.text = item.showString
            // Checked rows use themeColor; other rows use the same default color set in
            // onCreateDefViewHolder.
            itemView.setTextColor(if (item.isChecked) themeColor else Color.parseColor("#111A34"))
        }

        /**
         * Clears the first checked row found, if any, and refreshes it through setData, then
         * checks and refreshes the row at position. Tapping the row that is already checked leaves
         * it checked.
         */
        internal fun check(position: Int) {
            val selectedItem = data.firstOrNull { it.isChecked }
            if (selectedItem != null) {
                val posi = data.indexOf(selectedItem)
                selectedItem.isChecked = false
                setData(posi, selectedItem)
            }
            val currentItem = data[position]
            currentItem.isChecked = true
            setData(position, currentItem)
        }

        /**
         * Clears every row's flag, so no preset shows as chosen after the seek bar is dragged.
         */
        internal fun uncheck() {
            for (i in data) {
                i.isChecked = false
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds a single listener, and each call replaces the previous one. Both preset taps and seek
     * bar drags report through it.
     */
    fun setPriceChangeListener(listener: (Int, Int) -> Unit) {
        mPriceFilterSelectListener = object : PriceFilterSelectListener {
            override fun selectedPrice(min: Int, max: Int) {
                listener.invoke(min, max)
            }
        }
    }

    /**
     * Replaces all rows with the mapped items; the star projection lets beans of any T share the
     * adapter.
     */
    fun <T> setSelectableData(list: List<T>, mapper: (T) -> RVDataBean<T>) {
        mRVAdapter.setNewInstance(list.map(mapper).toMutableList<RVDataBean<*>>())
    }

    /**
     * min and max are the bounds reported when this row is tapped; isChecked drives the row's
     * highlight and is changed by check and uncheck.
     */
    class RVDataBean<T>(
        val min: Int,
        val max: Int,
        val showString: String,
        bean: T,
    ) {
        var isChecked: Boolean = false
    }

    interface PriceFilterSelectListener {
        fun selectedPrice(min: Int, max: Int)
    }

}
