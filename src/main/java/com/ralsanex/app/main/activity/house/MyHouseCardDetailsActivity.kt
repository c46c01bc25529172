/*
 * Shows one door card passed in the "bean" extra and lets the user send one of two card
 * instructions for it. initData fills the card view and uses the card's cardStatus to choose which
 * buttons appear. Each button calls issueInstructions with a status code, and a reply that carries
 * instructions opens OpenHouseCardActivity. When that screen returns RESULT_OK, this one passes
 * RESULT_OK back and closes.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Intent
import android.view.View
import com.ralsanex.app.R
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseCardInstructionsBean
import com.ralsanex.app.bean.HouseCardResponseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.activity_my_house_card_details.*

class MyHouseCardDetailsActivity : BaseActivity() {

    // Safe cast: a missing or wrongly typed extra gives null instead of throwing, and initData
    // then stops before filling the view.
    private val bean: HouseCardResponseBean.HouseCardResponseItem? by lazy { intent.getSerializableExtra("bean") as? HouseCardResponseBean.HouseCardResponseItem }

    // Passed to the card view in initData; it is false when the extra is absent.
    private val isHistory: Boolean by lazy { intent.getBooleanExtra("history", false) }

    override fun getContentView(): Int = R.layout.activity_my_house_card_details

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        super.initView()
        setToolbar("门卡详情", true)
        bt_open_card.setOnClickListener {
            issueInstructions(2)
        }
        bt_del_card.setOnClickListener {
            issueInstructions(1)
        }
    }


    // Nothing opens unless the reply has non-null instructions and bean is non-null; otherwise the
    // request finishes with no follow-up screen.
    private fun issueInstructions(cardStatus: Int) {
        launchNet(
                RetrofitClient.instance.create(HouseApi::class.java).issueInstructionsAsync(mapOf(
                        Pair("cardStatus", cardStatus),
                        Pair("id", bean?.id ?: "")
                )),
                object : RequestCallback<HouseCardInstructionsBean>(false, dialog("加载中")) {
                    override fun onSuccess(result: HouseCardInstructionsBean) {
                        result.instructions?.let { instructions ->
                            bean?.let { bean ->
                                OpenHouseCardActivity.start(this@MyHouseCardDetailsActivity, cardStatus, instructions, bean)
                            }
                        }
                    }
                },
                scope
        )
    }


    override fun initData() {
        super.initData()
        // Returns early when bean is null, so both buttons keep the visibility set in the layout.
        house_card_view.setData(false, isHistory, bean ?: return)
        tv_create_time.text = bean?.createTime
        // Status 4 shows only the delete button, 3 shows both buttons, and any other value hides
        // both.
        when (bean?.cardStatus) {
            4 -> {
                bt_open_card.visibility = View.GONE
                bt_del_card.visibility = View.VISIBLE
            }
            3 -> {
                bt_open_card.visibility = View.VISIBLE
                bt_del_card.visibility = View.VISIBLE
            }
            else -> {
                bt_open_card.visibility = View.GONE
                bt_del_card.visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Passes success on to the activity that started this one with startActivityForResult.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        fun start(context: Activity, history: Boolean, cardBean: HouseCardResponseBean.HouseCardResponseItem) {
            // The request code is fixed at 1; the onActivityResult handlers shown check only
            // resultCode.
            context.startActivityForResult(Intent(context, MyHouseCardDetailsActivity::class.java).apply {
                putExtra("bean", cardBean)
                putExtra("history", history)
            }, 1)
        }
    }
}
