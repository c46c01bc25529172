/*
 * Shows the app's version and an about page: initView sets the toolbar and fills tv_version from
 * CommonUtils.getVersionCode, then initData fetches the about content and renders it as HTML.
 */
package com.ralsanex.app.main.activity.mine

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.AboutBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun getContentView(): Int? = R.layout.activity_about

    override fun hasToolbar(): Boolean =true

    override fun initView() {
        setToolbar("关于我们",true)
        tv_version.text = "版本号：%s".format(CommonUtils.getVersionCode(this))
    }

    override fun initData() {
    launchNet(this,RetrofitClient.instance.create(MineApi::class.java).aboutAsync("e6a43b08ee8b47b9a1831cabd3938841"),object :NetCallBack<AboutBean>(){
        override fun onSuccess(result: AboutBean) {
        // scale embedded images down to the page width
        tv_desc.loadDataWithBaseURL(null,result.content.replace("<img","<img style=\"max-width:100%;height:auto\""),"text/html", "utf-8", null)
        }
    },scope)
    }

}
