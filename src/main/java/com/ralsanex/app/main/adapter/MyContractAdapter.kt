/*
 * Binds contract records to rows whose labelled fields depend on AppConfig.USER_TYPE, and colours
 * the status text by status code. Both branches fill the same three title and value slots with
 * different labels and values, while the fourth slot inside ll_4 appears only when the user type
 * is not AppConfig.FANGDONG.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.MyContractBean

class MyContractAdapter : BaseQuickAdapter<MyContractBean.Record, BaseViewHolder>(R.layout.item_my_contract) {

    override fun convert(holder: BaseViewHolder, item: MyContractBean.Record) {
        val tv_status = holder.getView<TextView>(R.id.tv_status)
        tv_status.text = item.statusValue
        val ll4 = holder.getView<LinearLayout>(R.id.ll_4)
        holder.setText(R.id.tv_name, item.housePosition)
        // For FANGDONG the row shows signing date and second-party name and phone with ll_4
        // hidden; any other type shows contract type, signing date and both party names with ll_4
        // visible, and setting visibility in both branches matters because rows are recycled.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            holder.setText(R.id.tv_title1_name, "签约时间")
                .setText(R.id.tv_title1, item.signingDate)
                .setText(R.id.tv_title2_name, "租客姓名")
                .setText(R.id.tv_title2, item.secondParty)
                .setText(R.id.tv_title3_name, "租客电话")
                .setText(R.id.tv_title3, item.secondPartyPhone)
            ll4.visibility = View.GONE
        } else {
                ll4.visibility = View.VISIBLE
                holder.setText(R.id.tv_title1_name, "合同类型")
                    .setText(R.id.tv_title1, item.typeValue)
                    .setText(R.id.tv_title2_name, "签约时间")
                    .setText(R.id.tv_title2, item.signingDate)
                    .setText(R.id.tv_title3_name, "甲方姓名")
                    .setText(R.id.tv_title3, item.firstParty)
                    .setText(R.id.tv_title4_name, "乙方姓名")
                    .setText(R.id.tv_title4, item.secondParty)
        }
        // Codes 1 and 2 share one colour, 3 has its own, 4 and 5 share a third, and any other
        // code, such as 0, falls back to R.color.colorMain.
        when (item.status) {
            1, 2 -> tv_status.setTextColor(ColorUtils.string2Int("#FF525D"))
            3 -> tv_status.setTextColor(ColorUtils.string2Int("#34D57D"))
            4, 5 -> tv_status.setTextColor(ColorUtils.string2Int("#858B9C"))
            else -> tv_status.setTextColor(ColorUtils.getColor(R.color.colorMain))
        }
    }

    private fun getTime(item: MatterBean.Record): String {
        try {
            var start = item.orderStartTime.replace(":00:00", ":00")
            var end = item.orderEndTime.replace(":00:00", ":00")
            return start + "-" + end.split(" ")[1]
        } catch (e: Exception) {
            return ""
        }
    }
}
