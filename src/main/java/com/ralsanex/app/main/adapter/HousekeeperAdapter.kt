/*
 * Shows housekeepers as rows of avatar, name and phone number, and passes a tapped row's phone
 * number to CommonUtils.takePhone, with the adapter listening to its own item clicks from init.
 */
package com.ralsanex.app.main.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseKeeperBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.utils.CommonUtils
import kotlinx.android.synthetic.main.item_housekeeper.view.*

class HousekeeperAdapter : BaseQuickAdapter<HouseKeeperBean, BaseViewHolder>(R.layout.item_housekeeper),
OnItemClickListener
{
    init {
        setOnItemClickListener(this)
    }
    override fun convert(holder: BaseViewHolder, item: HouseKeeperBean) {
        // The stored headImage value goes through getImgUrl before the avatar loads it.
        holder.itemView.img_avatar.loadAvatar(getImgUrl(item.headImage))
        holder.itemView.tv_house_name.text=item.userName
        holder.itemView.tv_phone.text=item.userPhone
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        CommonUtils.takePhone(context, data[position].userPhone)

    }


}
