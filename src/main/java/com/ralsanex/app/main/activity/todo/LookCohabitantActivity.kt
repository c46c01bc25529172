package com.ralsanex.app.main.activity.todo

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.main.adapter.RenterInfoAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_cohabitant.*

class LookCohabitantActivity : BaseActivity(){
    companion object {
        fun start(context: Context,rentalRecordsId:String){
            val intent = Intent(context,LookCohabitantActivity::class.java)
            intent.putExtra("rentalRecordsId",rentalRecordsId)
            context.startActivity(intent)
        }
    }

    // Created on first use, so the Retrofit service exists only once initData runs.
    private val api by lazy { RetrofitClient.instance.create(HouseApi::class.java) }
    // Null if the activity is launched without going through start, since only start sets this
    // extra.
    private val rentalRecordsId by lazy { intent.getStringExtra("rentalRecordsId") }
    private val adapter = RenterInfoAdapter()
    override fun getContentView()= R.layout.activity_cohabitant

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar("同住人", true)
        ll_info.gone()
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.addItemDecoration(
            GridSpacingItemDecoration(
                1,
                16,
                false
            )
        )

        recyclerview.adapter = adapter
        // The loading state stays until the request callback replaces it.
        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.loading)
    }

    override fun initData() {
        launchNet(this,api.lookCohabitantAsync(rentalRecordsId),
            object:NetCallBack<List<CustomerListBean.Record>>(){
                override fun onSuccess(result: List<CustomerListBean.Record>) {
                    // Clearing before addData makes each result replace the list rather than
                    // append to it.
                    adapter.setList(null)
                    mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.success)
                    if(result.isEmpty()){
                        // Set after success so that an empty list ends in the empty state rather
                        // than the success state.
                        mViewStatusManager.setStatus(ViewStatusManager.ViewStatus.empty)
                    }

                    adapter.addData(result)

                }

            }

        ,scope)
    }

}
