/*
 * Shows each furniture item of a house detail as a label plus an icon, styled by sfChecked.
 * Checked items get the full dark text colour and the first image URL. Unchecked items get a faded
 * colour and the second URL. Image paths go through getImgUrl before loading.
 */
package com.ralsanex.app.main.adapter

import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.load
import org.jetbrains.anko.textColor

/**
 * @Package: com.ralsanex.app.main.adapter
 */
class FacilitiesAdapter :
    BaseQuickAdapter<HouseDetailBean.AllFurniture, BaseViewHolder>(R.layout.item_facilities) {

    override fun convert(holder: BaseViewHolder, item: HouseDetailBean.AllFurniture) {
        holder.itemView.findViewById<TextView>(R.id.tv_house_name).text = item.label
        // image holds comma-separated URLs. Index 0 is used when checked and index 1 when
        // unchecked; a value without a comma uses its one URL for both.
        val result = item.image.split(",")
        // Any exception here is dropped, and the row keeps only the label set above.
        try {
            if (item.sfChecked) {
                holder.itemView.findViewById<TextView>(R.id.tv_house_name).textColor =
                    ColorUtils.string2Int("#111A34")
                holder.itemView.findViewById<ImageView>(R.id.img_type)
                    .load(getImgUrl(result[0]))
            } else {
                // The RGB matches the checked colour, with alpha 0x35 (53 of 255, about 21%) in
                // front, so the text is faded rather than recoloured.
                holder.itemView.findViewById<TextView>(R.id.tv_house_name).textColor =
                    ColorUtils.string2Int("#35111A34")
                holder.itemView.findViewById<ImageView>(R.id.img_type)
                    .load(getImgUrl(result.getOrElse(1) { result[0] }))
            }
        } catch (e: Exception) {

        }
    }
}
