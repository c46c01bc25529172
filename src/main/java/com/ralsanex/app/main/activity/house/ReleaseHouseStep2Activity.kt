/*
 * Second step of publishing a house listing, which receives the PReleaseHouseBean built in step
 * one. It loads the option dictionary into two 4-column checkbox grids, one for house features and
 * one for facilities, and pre-selects the ids already stored in the bean. On commit it validates
 * the selections and the description, writes them back into the same bean, and sends it to the
 * edit or the rent endpoint. On success it opens the result screen and closes the earlier screens
 * of the flow.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.post.PReleaseHouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.ReleaseHouseCbAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_release_house_step2.*
import org.jetbrains.anko.startActivity

class ReleaseHouseStep2Activity : BaseActivity() {

    companion object {
        /**
         * The bean travels as a Serializable extra under the key "data", the same key the lazy
         * data property reads back.
         */
        fun start(context: Context, data: PReleaseHouseBean) {
            val intent = Intent(context, ReleaseHouseStep2Activity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    private val api by lazy { RetrofitClient.getInstance().create(HouseApi::class.java) }

    /**
     * The unchecked cast throws if the activity was started without the "data" extra, for example
     * other than through start.
     */
    private val data by lazy { intent.getSerializableExtra("data") as PReleaseHouseBean }

    private val fwtsAdapter: ReleaseHouseCbAdapter = ReleaseHouseCbAdapter()
    private val ptssAdapter: ReleaseHouseCbAdapter = ReleaseHouseCbAdapter()


    override fun getContentView(): Int? {
        return R.layout.activity_release_house_step2
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("发布房源", true)

        LogUtils.e("发布房源第1步数据：$data")

        initRecyclerView(rvFwts, fwtsAdapter)
        initRecyclerView(rvPtss, ptssAdapter)

        et_desc.setTextHint("请输入社区简介")
        et_desc.setMaxNum("200")

        et_other.setTextHint("请输入其他要求或注意事项等内容")
        et_other.setMaxNum("200")

        bt_commit.setOnClickListener { commit() }

        tv_mrxx.setOnClickListener { et_desc.setText(data.communityNote) }

        setData()
    }

    private fun initRecyclerView(recyclerView: RecyclerView, adapter: ReleaseHouseCbAdapter) {
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                10,
                false
            )
        )
        recyclerView.adapter = adapter
    }

    override fun initData() {
        dictList()
    }

    private fun setData() {
        if (!TextUtils.isEmpty(data.feature)) {
            // feature holds comma-separated ids, so "3,7" becomes selList [3, 7]; toInt throws on
            // any part that is not a number.
            data.feature.split(",").forEach { fwtsAdapter.selList.add(it.toInt()) }
            fwtsAdapter.notifyDataSetChanged()
        }

        if (!TextUtils.isEmpty(data.furniture)) {
            data.furniture.split(",").forEach { ptssAdapter.selList.add(it.toInt()) }
            ptssAdapter.notifyDataSetChanged()
        }

        et_desc.setText(data.text)

        et_other.setText(data.ask)
    }

    private fun commit() {
        //房屋特色
        if (fwtsAdapter.selList.size == 0) {
            Toast.makeText(this, "请选择房屋特色", Toast.LENGTH_SHORT).show()
            return
        }
        val fwtsstr: String = CommonUtils.getIntStrs(fwtsAdapter.selList)
        LogUtils.e("房屋特色：$fwtsstr")
        data.feature = fwtsstr

        //配套设施
        if (ptssAdapter.selList.size == 0) {
            Toast.makeText(this, "请选择配套设施", Toast.LENGTH_SHORT).show()
            return
        }
        val ptssstr: String = CommonUtils.getIntStrs(ptssAdapter.selList)
        LogUtils.e("配套设施：$ptssstr")
        data.furniture = ptssstr

        //房屋描述
        et_desc.text.toString().access("请输入房屋描述") ?: return


        data.text = et_desc.text.toString()

        //其他要求
        data.ask = et_other.text.toString()


        // A non-empty id marks an existing listing, so it is edited; otherwise the bean is posted
        // as a new rental listing.
        if (!data.id.isNullOrEmpty()) {
            launchNet(
                this,
                api.editAsync(data),
                object : NetCallBack<String>(dialog = dialog("发布中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@ReleaseHouseStep2Activity, "发布成功", Toast.LENGTH_SHORT)
                            .show()
                        // Finishing step one and the detail screen, then this one, leaves the
                        // success screen without the stale form behind it.
                        startActivity<ReleaseSuccessActivity>()
                        ActivityUtils.finishActivity(ReleaseHouseStep1Activity::class.java)

                        ActivityUtils.finishActivity(HouseDetailActivity::class.java)
                        finish()
                    }
                },
                scope
            )
        } else {
            launchNet(
                this,
                api.rentAsync(data),
                object : NetCallBack<String>(dialog = dialog("发布中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(this@ReleaseHouseStep2Activity, "发布成功", Toast.LENGTH_SHORT)
                            .show()
                        startActivity<ReleaseSuccessActivity>()
                        ActivityUtils.finishActivity(ReleaseHouseStep1Activity::class.java)
                        ActivityUtils.finishActivity(HouseDetailActivity::class.java)
                        finish()
                    }
                },
                scope
            )
        }
    }

    private fun dictList() {
        // The dictionary result supplies both option lists in one call; addData appends them, and
        // selections already in selList from setData are kept.
        launchNet(
            this,
            RetrofitClient.getInstance().create(CommonApi::class.java).dictListAsync(),
            object : NetCallBack<TypeBean>(dialog = dialog("加载中")) {
                override fun onSuccess(result: TypeBean) {
                    fwtsAdapter.addData(result.feature)
                    ptssAdapter.addData(result.furniture)
                }
            },
            scope
        )
    }
}
