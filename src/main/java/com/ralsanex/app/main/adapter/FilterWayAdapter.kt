/*
 * Renders strings as checkboxes and tracks checked row positions in selList, with row 0 exclusive
 * of all others. Row 0 is selected at start and after clear. Picking row 0 drops every other row,
 * picking any other row drops row 0, and unchecking the last other row brings row 0 back.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R

class FilterWayAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_release_house_cb),
    OnItemChildClickListener{
    val selList = arrayListOf<Int>()

    init {
        selList.add(0)
        addChildClickViewIds(R.id.cb_faclity)
        setOnItemChildClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val cb = holder.getView<CheckBox>(R.id.cb_faclity)
        // The checked state comes from the row position, so selList is valid only while the data
        // keeps its order.
        cb.isChecked = selList.contains(holder.adapterPosition)
        cb.text = item
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val cb = view as CheckBox
        // Clicking row 0 while it is checked still leaves it selected, because it is re-added.
        if (position == 0 ) {
            selList.clear()
            selList.add(0)
        } else if (cb.isChecked) {
            selList.remove(0)
            selList.add(position)
        } else {
            // Example: with {2} selected, unchecking row 2 empties the list, and row 0 is selected
            // again.
            selList.remove(position)
            if (selList.size == 0) {
                selList.add(0)
            }
        }
        notifyDataSetChanged()
    }

    fun clear() {
        selList.clear()
        selList.add(0)
        notifyDataSetChanged()
    }

}
