/*
 * Shows each authorization entry's avatar, licensee name and its start-to-end period as a labelled
 * string. The name goes into tv_house_name and the period into tv_phone.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.PermissionBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import kotlinx.android.synthetic.main.item_permission.view.*

class PermissionAdapter : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.item_permission, null) {

    override fun convert(holder: BaseViewHolder, item: PermissionBean) {

        holder.itemView.img_avatar.loadAvatar(getImgUrl(item.headImg))
        holder.itemView.tv_house_name.text = item.licenseeName
        holder.itemView.tv_phone.text = String.format("授权时间：%s ～ %s", item.startTime, item.endTime)
    }
}
