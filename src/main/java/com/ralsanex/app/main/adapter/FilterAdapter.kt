/*
 * Renders TypeBean.Type entries as checkboxes and keeps the value of each checked entry in
 * selList, which callers read as the selection. A checkbox click updates selList and rebinds.
 * convert rebuilds every checkbox from selList, so the checked state follows the list rather than
 * recycled views.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.TypeBean

class FilterAdapter : BaseQuickAdapter<TypeBean.Type, BaseViewHolder>(R.layout.item_release_house_cb),
    OnItemChildClickListener{
    /**
     * Holds item values, not positions, so the selection stays valid if the rows are reordered.
     */
    val selList = arrayListOf<Int>()

    init {
        addChildClickViewIds(R.id.cb_faclity)
        setOnItemChildClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: TypeBean.Type) {
        val cb = holder.getView<CheckBox>(R.id.cb_faclity)
        cb.isChecked = selList.contains(item.value)
        cb.text = item.label
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val cb = view as CheckBox
        // The CheckBox has already toggled when the click arrives, so isChecked is the new state.
        if (cb.isChecked) {
            selList.add(data[position].value)
        } else {
            selList.remove(data[position].value)
        }
        notifyDataSetChanged()
    }

    fun clear() {
        selList.clear()
        notifyDataSetChanged()
    }

}
