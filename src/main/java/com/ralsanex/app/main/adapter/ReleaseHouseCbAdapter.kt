/*
 * Shows a multi-select list of types as checkboxes and keeps the checked values in selList.
 * convert reads selList to restore each box, so recycled rows match the selection. A checkbox tap
 * reaches onItemChildClick after the box has toggled.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.TypeBean

class ReleaseHouseCbAdapter : BaseQuickAdapter<TypeBean.Type, BaseViewHolder>(
    R.layout.item_release_house_cb, null
), OnItemChildClickListener {
    init {
        addChildClickViewIds(R.id.cb)
        setOnItemChildClickListener(this)
    }

    // Values of the checked types
    val selList = ArrayList<Int>()

    override fun convert(holder: BaseViewHolder, item: TypeBean.Type) {
        val cb = holder.getView<CheckBox>(R.id.cb)
        cb.isChecked = selList.contains(item.value)
        cb.text = item.label
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val cb = view as CheckBox
        if (cb.isChecked) {
            // Adds on check and removes one matching value on uncheck; the value comes from the
            // row's data, not from the box text.
            selList.add(data[position].value)
        } else {
            selList.remove(data[position].value)
        }
        // Rebinding every row resyncs all boxes from selList.
        notifyDataSetChanged()
    }

}
