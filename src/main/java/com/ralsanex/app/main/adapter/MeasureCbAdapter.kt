/*
 * Renders options as checkboxes and keeps selected row positions in selList, which convert reads
 * to restore each box's checked state; checkbox clicks arrive through the child-click listener
 * registered in init.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.TypeBean

class MeasureCbAdapter : BaseQuickAdapter<TypeBean.Type, BaseViewHolder>(R.layout.item_release_house_cb),
    OnItemChildClickListener {

    /**
     * Holds adapter positions, not items; onItemChildClick empties it on every click, so it has at
     * most one entry.
     */
    val selList = ArrayList<Int>()

    init {
        addChildClickViewIds(R.id.cb_select)
        setOnItemChildClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: TypeBean.Type) {
        val cb = holder.getView<CheckBox>(R.id.cb_select)
        cb.isChecked = selList.contains(holder.adapterPosition)
        cb.text = item.label
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clearing first makes the choice single: with row 0 selected, checking row 2 leaves [2],
        // and unchecking row 2 leaves the list empty.
        selList.clear()
        notifyDataSetChanged()
        val cb = view as CheckBox
        if (cb.isChecked) {
            selList.add(position)
        } else {
            selList.remove(position)
        }
        notifyDataSetChanged()
    }
}
