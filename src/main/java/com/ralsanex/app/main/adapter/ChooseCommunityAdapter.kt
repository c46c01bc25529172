/*
 * Shows CommunityBean entries in one text view, and the type flag picks the field shown: zero
 * shows streetName and any other value shows community.
 */
package com.ralsanex.app.main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.CommunityBean

class ChooseCommunityAdapter :
    BaseQuickAdapter<CommunityBean, BaseViewHolder>(R.layout.item_community) {

    /**
     * It is read on each bind, so a change shows only after the rows are rebound.
     */
    var type = 0

    override fun convert(holder: BaseViewHolder, item: CommunityBean) {
        if (type == 0)
            holder.itemView.findViewById<TextView>(R.id.tv_house_name).text = item.streetName
        else
            holder.itemView.findViewById<TextView>(R.id.tv_house_name).text = item.community
    }
}
