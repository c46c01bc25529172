/*
 * Shows the rental-house security regulations in a WebView, then moves on to
 * RentalInforConfigActivity. initView sets the loading state and shows a placeholder. initData
 * fetches the agreement HTML, switches the status to success and replaces the page. A house bean
 * from the intent, if present, is passed on to the next screen.
 */
package com.ralsanex.app.main.activity.report

import android.content.Context
import android.content.Intent
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.StatementBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import kotlinx.android.synthetic.main.activity_regulations.*
import org.jetbrains.anko.startActivity

class RegulationsActivity : BaseActivity() {

    /**
     * The nullable cast lets this screen open without a house. In that case tv_next starts the
     * next screen without an extra.
     */
    private val data by lazy { intent.getSerializableExtra("data") as HouseBean? }

    companion object {
        fun start(context: Context, data: HouseBean) {
            context.startActivity(Intent(context, RegulationsActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    override fun getContentView() = R.layout.activity_regulations

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("出租屋治安管理条例", true)
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
        // The title text stands in as page content until the fetched HTML replaces it.
        webView.loadData("出租屋治安管理条例", "text/html", "UTF-8")
    }

    override fun setListener() {
        tv_next.setOnClickListener {
            data?.run {
                RentalInforConfigActivity.start(activity, this)
            } ?: run {
                startActivity<RentalInforConfigActivity>()
            }
            // Finishes in both branches, so going back from the next screen skips the regulations.
            finish()
        }
    }

    override fun initData() {
        launchNet(RetrofitClient.getInstance().create(CommonApi::class.java).czbbAgreementAsync(), object : NetCallBack<StatementBean>() {
            override fun onSuccess(result: StatementBean) {
                mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                // Prefixes every "<img" with an inline style so images shrink to the page width.
                // For example, <img src=a> becomes <img style="max-width:100%;height:auto" src=a>.
                val html = result.content.replace("<img", "<img style=\"max-width:100%;height:auto\"")
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            }
        }, scope)
    }
}
