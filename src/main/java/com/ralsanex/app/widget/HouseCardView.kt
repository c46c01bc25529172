/*
 * Renders one house card entry from a HouseCardResponseItem into an inflated card layout. setData
 * fills the text fields, then picks the styling. History cards get grey colours, a history
 * background and no arrow. Current cards are blue when cardStatus is 3 and green otherwise.
 */
package com.ralsanex.app.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralsanex.app.R
import com.ralsanex.app.bean.HouseCardResponseBean


class HouseCardView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    init {
        inflate(context, R.layout.view_house_card, this)
    }


    /**
     * For example, cardStatus 3 with isHistory false gives a blue card and a blue arrow icon,
     * while the same item with isHistory true turns grey and shows iv_invalid.
     */
    fun setData(isAdapter: Boolean, isHistory: Boolean, item: HouseCardResponseBean.HouseCardResponseItem) {
        findViewById<TextView>(R.id.tv_user_name).text = "申请人：${item.customerName}"
        findViewById<TextView>(R.id.tv_card_num).text = "房卡编号   ${item.cardNo}"
        findViewById<TextView>(R.id.tv_valid_time).text = "有效日期   ${item.validDate}"
        findViewById<TextView>(R.id.tv_status).text = item.cardStatusValue
        // tv_desc repeats the status text only for cardStatus 1, and is hidden for every other
        // status.
        if (item.cardStatus == 1) {
            findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_desc).text = item.cardStatusValue
        } else {
            findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
        }
        // The arrow is made visible first, so a view previously bound as history shows its arrow
        // again; the history branch below hides it.
        findViewById<ImageView>(R.id.iv_house_card_arrow).visibility = View.VISIBLE
        if (isHistory) {
            findViewById<TextView>(R.id.tv_user_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_num).setTextColor(Color.parseColor("#A4ACBC"))
            findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#A3A7B1"))
            findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_house_card_status_gray)
            findViewById<ConstraintLayout>(R.id.card_parent).setBackgroundResource(R.drawable.ic_card_history_bg)
            findViewById<ImageView>(R.id.iv_house_card_arrow).visibility = View.GONE
        } else {
            if (item.cardStatus == 3) { //蓝色卡
                findViewById<ConstraintLayout>(R.id.card_parent).setBackgroundResource(R.drawable.ic_card_blue_bg)
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#358DFF"))
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_house_card_status_blue)
            } else {
                findViewById<ConstraintLayout>(R.id.card_parent).setBackgroundResource(R.drawable.ic_card_green_bg)
                findViewById<TextView>(R.id.tv_status).setTextColor(Color.parseColor("#08CD61"))
                findViewById<TextView>(R.id.tv_status).setBackgroundResource(R.drawable.shape_house_card_status_green)
            }
        }
        // Shown only for history cards whose status is not 2; a history card with status 1 gets
        // the mark, one with status 2 does not.
        findViewById<ImageView>(R.id.iv_invalid).visibility = if (isHistory && item.cardStatus != 2) View.VISIBLE else View.GONE
        // The icon is set even when the arrow is hidden: blue for status 3, green for all others.
        findViewById<ImageView>(R.id.iv_house_card_arrow).setImageResource(if (item.cardStatus == 3) R.drawable.ic_house_card_status_blue else R.drawable.ic_house_card_status_green)
    }


}
