package com.ralsanex.app.main.activity.home

import android.view.Gravity
import android.widget.Toast
import com.blankj.utilcode.util.ColorUtils
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MessageApi
import com.ralsanex.app.bean.MessageNumBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.event.EventMessageBean
import com.ralsanex.app.main.fragment.MessageFragment
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 消息通知
 */
class MessageActivity : BaseActivity() {

    private val tabBuilder by lazy {
        tabSegment.tabBuilder().setDynamicChangeIconColor(true).setGravity(Gravity.CENTER)
            .setColor(ColorUtils.getColor(R.color.tab_unselect),
                ColorUtils.getColor(R.color.tab_select))
    }

    private val api: MessageApi by lazy {
        RetrofitClient.getInstance().create(MessageApi::class.java)
    }

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }

    override fun getContentView() = R.layout.activity_message
    override fun hasToolbar() = true


    override fun initView() {
        setToolbar("消息通知", true)
        mViewPager.adapter = mAdapter

        getToolbarRightTv().apply {
            visible(this)
            text = "全部已读"
        }.setOnClickListener {

            readMessageNotify()

        }

        tabSegment.setIndicator(QMUITabIndicator(QMUIDisplayHelper.dp2px(getActivity(), 2),
            false, true))
        tabSegment.addTab(tabBuilder.setText("我的消息").build(getActivity()))
        tabSegment.addTab(tabBuilder.setText("签约提醒").build(getActivity()))
        tabSegment.addTab(tabBuilder.setText("设备报警").build(getActivity()))
        tabSegment.addTab(tabBuilder.setText("服务提醒").build(getActivity()))
        tabSegment.setupWithViewPager(mViewPager, false)
        tabSegment.notifyDataChanged()

        Bus.bus.ofType(EventMessageBean::class.java).subscribe {
            if (it.notify == true) {
                getMessageNum()
            }
        }.registerInBus(this)

    }

    override fun onResume() {
        super.onResume()

        getMessageNum()

    }

    override fun initData() {
        mAdapter.clear()
        mAdapter.addData(MessageFragment.getInstance(0))
            .addData(MessageFragment.getInstance(1))
            .addData(MessageFragment.getInstance(6))
            .addData(MessageFragment.getInstance(7))
        mAdapter.notifyDataSetChanged()

    }

    /**
     * 获取消息通知的数量
     */
    private fun getMessageNum() {
        launchNet(this, api.messageCountAsync(), object : NetCallBack<MessageNumBean>() {
            override fun onSuccess(result: MessageNumBean) {
                tabSegment.getTab(0).signCount = result.messageNum
                tabSegment.getTab(1).signCount = result.signNum
                tabSegment.getTab(2).signCount = result.deviceNum

                tabSegment.getTab(3).signCount = result.serviceNum

                tabSegment.notifyDataChanged()
            }
        }, scope)

    }

    /**
     * 全部已读(清除所有通知消息未读标识)
     */
    private fun readMessageNotify() {
        launchNet(this,
            RetrofitClient.getInstance()
                .create(MessageApi::class.java).readMessageNotifyAsync(),
            object : NetCallBack<String>() {
                override fun onSuccess(result: String) {
                    Toast.makeText(this@MessageActivity, "清除成功", Toast.LENGTH_SHORT).show()

                    initData()

                    getMessageNum()

                }
            }, scope)
    }

}
