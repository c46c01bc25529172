/*
 * Shows each temporary password with its creation and usage times as labelled strings. The
 * password and usage time show "-" when null.
 */
package com.ralsanex.app.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.PermissionBean
import kotlinx.android.synthetic.main.item_temp_pwd.view.*

class TempPasswordAdapter : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.item_temp_pwd, null) {

    override fun convert(holder: BaseViewHolder, item: PermissionBean) {
        holder.itemView.tv_pwd.text = item.password ?: "-"
        holder.itemView.tv_creat_time.text = String.format("生成时间：%s", item.createTime)
        holder.itemView.tv_use_time.text = String.format("使用时间：%s", item.usageTime ?: "-")

    }
}
