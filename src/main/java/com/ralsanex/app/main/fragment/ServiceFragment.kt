/*
 * Builds the service page with a toolbar titled by setToolbar. The toolbar's right text opens
 * MyServiceActivity. Two rows each open ServiceFeeStandardActivity with a different service name
 * string.
 */
package com.ralsanex.app.main.fragment

import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.main.activity.service.MyServiceActivity
import com.ralsanex.app.main.activity.service.ServiceFeeStandardActivity
import kotlinx.android.synthetic.main.fragnment_service.*
import org.jetbrains.anko.startActivity

class ServiceFragment: BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragnment_service
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("服务")
        getToolbarRightTv().let {
            it.text = "我的服务"
            it.setOnClickListener {
                // Starts MyServiceActivity with no extras.
                requireActivity().startActivity<MyServiceActivity>()
            }
        }
    }

    override fun setListener() {
        // The two rows open the same activity and differ only in the name passed to start,
        // together with mContext.
        rl_bjfw.setOnClickListener { ServiceFeeStandardActivity.start(mContext, "保洁服务") }
        rl_wxfw.setOnClickListener { ServiceFeeStandardActivity.start(mContext, "维修服务") }
    }
}
