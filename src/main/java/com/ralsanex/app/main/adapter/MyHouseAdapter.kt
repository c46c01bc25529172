/*
 * Binds house records to rows with a cover image, name, shortened start and end dates, a month
 * count and a remaining-days notice.
 */
package com.ralsanex.app.main.adapter

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.load
import kotlinx.android.synthetic.main.item_my_house.view.*

class MyHouseAdapter : BaseQuickAdapter<MyHouseBean, BaseViewHolder>(R.layout.item_my_house) {

    override fun convert(holder: BaseViewHolder, item: MyHouseBean) {
        // Only the first comma-separated image entry is loaded; an exception here is swallowed so
        // the rest of the row still binds.
        try {
            holder.itemView.img_house.load(getImgUrl(item.image.split(",")[0]))

        } catch (e: Exception) {

        }
        holder.itemView.tv_house_address.text = item.houseName
        // Dropping the first two characters and turning dashes into slashes maps 1234-56-78 to
        // 34/56/78; a value shorter than two characters makes substring throw.
        holder.itemView.tv_start_date.text =
            item.startTime.substring(2, item.startTime.length).replace("-", "/")
        holder.itemView.tv_end_date.text =
            item.endTime.substring(2, item.endTime.length).replace("-", "/")
        holder.itemView.tv_date.text = "%s个月".format(item.rangeMonths)

        // setForegroundColor applies to the span just appended, so only remainingDays is coloured.
        SpanUtils.with(holder.itemView.tv_end_time)
            .append("您的房屋还有 ")
            .append(item.remainingDays)
            .setForegroundColor(ColorUtils.getColor(R.color.text_yellow))
            .append("天 到期")
            .create()


    }
}
