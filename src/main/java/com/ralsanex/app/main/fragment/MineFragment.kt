package com.ralsanex.app.main.fragment

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MessageApi
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.MessageNumBean
import com.ralsanex.app.bean.MineBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.main.activity.home.ChangeUserTypeActivity
import com.ralsanex.app.main.activity.home.MessageActivity
import com.ralsanex.app.main.activity.mine.AboutActivity
import com.ralsanex.app.main.activity.mine.FeedbackActivity
import com.ralsanex.app.main.activity.mine.MyCollectActivity
import com.ralsanex.app.main.activity.mine.MyContractActivity
import com.ralsanex.app.main.activity.mine.MyOrdersActivity
import com.ralsanex.app.main.activity.mine.MyReservationActivity
import com.ralsanex.app.main.activity.mine.MySeeActivity
import com.ralsanex.app.main.activity.mine.MySendActivity
import com.ralsanex.app.main.activity.mine.MySignActivity
import com.ralsanex.app.main.activity.mine.MyTodoActivity
import com.ralsanex.app.main.activity.user.UserInfoActivity
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.support.v4.startActivity

class MineFragment : BaseFragment() {

    /**
     * This holds the last avatar path that was loaded, so getUserInfo can skip loading the same
     * image again.
     */
    private var headImg = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {

        StatusBarUtil.setPaddingSmart(mContext, rl_head)
        tv_change_title.setOnClickListener {
            startActivity<ChangeUserTypeActivity>()
        }
        img_message.setOnClickListener {
            startActivity<MessageActivity>()
        }
        rl_user_info.setOnClickListener { startActivity<UserInfoActivity>() }
        ll_my_collect.setOnClickListener { startActivity<MyCollectActivity>() }
        ll_my_send.setOnClickListener { startActivity<MySendActivity>() }
        ll_my_see.setOnClickListener { startActivity<MySeeActivity>() }
        ll_my_reservation.setOnClickListener { startActivity<MyReservationActivity>() }
        ll_my_sign.setOnClickListener { startActivity<MySignActivity>() }
        ll_wddb.setOnClickListener {
            startActivity<MyTodoActivity>()
        }
        ll_wddd.setOnClickListener {
            startActivity<MyOrdersActivity>()
        }

        ll_wdht.setOnClickListener {
            startActivity<MyContractActivity>()
        }
        ll_gywm.setOnClickListener {
            startActivity<AboutActivity>()
        }
        ll_fkjy.setOnClickListener {
            startActivity<FeedbackActivity>()
        }
    }


    /**
     * This runs on every return to this screen, so anything changed while another screen was open
     * is shown again. Profile, counts, badge and role-specific entries are all reloaded.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
        getMessageNum()
        // Only FANGDONG users see the send entry, and every other type sees the collect entry
        // instead. The button text names the other role.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            ll_my_collect.gone()
            ll_my_send.visible()
            tv_change_title.text = "切换为租客"
        } else {
            ll_my_send.gone()
            ll_my_collect.visible()
            tv_change_title.text = "切换为房东"
        }
    }

    private fun getUserInfo() {
        launchNet(
            RetrofitClient.getInstance().create(MineApi::class.java).getCustomerAsync(AppConfig.USER_TYPE),
            object : NetCallBack<MineBean>() {
                override fun onSuccess(result: MineBean) {
                    if(!TextUtils.isEmpty(result.headImg)){
                        //设置头像
                        LogUtils.e("请求的头像：${result.headImg}")
                        // The avatar is reloaded only when the path differs from the last one
                        // loaded, so returning to the screen does not reload the same image. An
                        // empty path from the server keeps whatever avatar is already shown.
                        if (headImg != result.headImg) {
                            headImg = result.headImg
                            img_avatar.loadAvatar(getImgUrl(result.headImg))
                        }
                    }
                    // A null nickname or signature shows placeholder text instead.
                    tv_house_name.text = result.nickName ?: "暂无昵称"
                    tv_desc.text = result.autograph ?: "暂未设置签名"
                    tv_collect_num.text = result.collectionNum
                    tv_see_num.text = result.appointmentNum
                    tv_reservation_num.text = result.reserveNum
                    tv_sign_num.text = result.contractNum
                    tv_send_num.text = result.rentNum
                }

            },
            scope
        )
    }

    private fun getMessageNum() {
        launchNet(
            RetrofitClient.getInstance().create(MessageApi::class.java).messageCountAsync(),
            object : NetCallBack<MessageNumBean>() {
                override fun onSuccess(result: MessageNumBean) {
                    // The badge shows the total of the four counts. For example, 2 + 0 + 1 + 0
                    // shows "3", and a total of 0 hides the badge.
                    val num = result.deviceNum + result.messageNum + result.serviceNum + result.signNum
                    if (num > 0) tv_message_num.visible() else tv_message_num.gone()
                    tv_message_num.text = num.toString()
                }

            },
            scope
        )
    }
}
