/*
 * Shows each house-card item through a HouseCardView and opens MyHouseCardDetailsActivity when a
 * row is tapped. The isHistory flag fixed at construction is passed both to the card and to the
 * details screen.
 */
package com.ralsanex.app.main.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseCardResponseBean
import com.ralsanex.app.main.activity.house.MyHouseCardDetailsActivity
import com.ralsanex.app.widget.HouseCardView

class HouseCardAdapter(private val isHistory:Boolean = false) : BaseQuickAdapter<HouseCardResponseBean.HouseCardResponseItem, BaseViewHolder>(R.layout.item_house_card){

    override fun convert(holder: BaseViewHolder, item: HouseCardResponseBean.HouseCardResponseItem) {
        holder.itemView.findViewById<HouseCardView>(R.id.view_card).setData(true,isHistory,item)

        holder.itemView.setOnClickListener {
            // The cast requires the adapter's context to be an Activity, and any other context
            // throws ClassCastException on tap.
            MyHouseCardDetailsActivity.start(context as Activity,isHistory,item)
        }

    }


}
