/*
 * Shows one card's house name and hosts a Bluetooth fragment built from the card's lock data and
 * the card JSON, then records the outcome on the server. start opens it for a result, and the type
 * extra chooses the title and is sent as the new cardStatus. openOrDelCallBack takes a JSON reply,
 * checks its result code and posts lockCardAsync. On success it returns RESULT_OK and closes.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.R
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseCardResponseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.fragment.OpenByLjlBluetoothFragment
import kotlinx.android.synthetic.main.activity_openhouse_card.*

class OpenHouseCardActivity : BaseActivity() {
    override fun getContentView() = R.layout.activity_openhouse_card

    override fun hasToolbar() = true

    // All three extras are read lazily from start's intent. A missing bean leaves the screen
    // without the fragment and sends an empty id, and a missing type reads as -1.
    private val bean by lazy { intent.getSerializableExtra("bean") as? HouseCardResponseBean.HouseCardResponseItem }
    private val type by lazy { intent.getIntExtra("type", -1) }
    private val cardJson by lazy { intent.getStringExtra("cardJson") }


    companion object {
        fun start(
            context: Activity,
            type: Int,
            cardJson: String,
            cardBean: HouseCardResponseBean.HouseCardResponseItem
        ) {

            context.startActivityForResult(Intent(context, OpenHouseCardActivity::class.java).apply {
                putExtra("cardJson", cardJson)
                putExtra("bean", cardBean)
                // Request code 1 lets the caller's onActivityResult tell this screen's RESULT_OK
                // apart from other results.
                putExtra("type", type)
            }, 1)
        }
    }

    override fun initData() {
        super.initData()


    }

    override fun initView() {
        super.initView()
        // type 1 selects the first title, and any other value, including the -1 default, selects
        // the second.
        setToolbar(if (type == 1) "删除门卡" else "启用门卡", true)
        bean?.let {
            tv_house_name.text = it.houseName
            supportFragmentManager.beginTransaction().run {
                add(
                    R.id.mFrameLayout,
                    OpenByLjlBluetoothFragment.newInstance(it.lockMac, it.lockNo, it.id, cardJson),
                    ""
                )
            }.commit()
        }
    }

    fun openOrDelCallBack(responseJson: String) {
        // -10000 is the fallback when result can't be read, so it counts as a parse failure. For
        // example, a result of 0 passes both checks, while a result of 3 shows the failure toast.
        val result = JsonUtils.getInt(responseJson, "result", -10000)
        if (result == -10000) {
            Toast.makeText(this, "解析失败", Toast.LENGTH_SHORT).show()
            return
        }
        if (result != 0) {
            Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show()
            return
        }
        launchNet(RetrofitClient.getInstance().create(HouseApi::class.java).run {
            lockCardAsync(mapOf("cardStatus" to type, "id" to (bean?.id ?: "")))
        }, object : RequestCallback<String>(tipDialog = dialog("加载中")) {
            // The screen finishes only after the server accepts the status change. A failure shows
            // the server message and leaves the screen open.
            override fun onSuccess(result: String) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            override fun onFailure(message: String) {
                ToastUtils.showShort(message)
            }
        }, scope = scope)

    }

}
