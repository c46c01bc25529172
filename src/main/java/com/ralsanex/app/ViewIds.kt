package com.ralsanex.app

/**
 * View ids looked up by name through this object.
 */
object ViewIds {
    val tv_title = R.id.tv_title
    val tv_desc = R.id.tv_desc
    val tv_time = R.id.tv_time
    val img_pic = R.id.img_pic
    val tv_status = R.id.tv_status
    val tv_phone = R.id.tv_phone
    val view = R.id.view
    val ll_operation_1 = R.id.ll_operation_1
    val ll_operation_2 = R.id.ll_operation_2
    val tv_cancel = R.id.tv_cancel
    val tv_refuse = R.id.tv_refuse
    val tv_agree = R.id.tv_agree
    val tv_link = R.id.tv_link
    val view_card = R.id.view_card
    val tv_user_name = R.id.tv_user_name
    val tv_card_num = R.id.tv_card_num
    val tv_valid_time = R.id.tv_valid_time
    val iv_house_card_arrow = R.id.iv_house_card_arrow
    val iv_invalid = R.id.iv_invalid
    val card_parent = R.id.card_parent
}
