/*
 * Shows a rental house's cohabitants: the main tenant or landlord goes in a header card and
 * co-residents go in a swipeable list. The HouseBean passed to start is read lazily, and initData
 * fetches the records and routes each one by customerType. Adding starts RenterListActivity with
 * request code 22 and then calls add. Deleting goes from the swipe menu to delete. Both reload the
 * list through initData. For the landlord user type, the add button and swipe deletion are enabled
 * only when rentStatus is 2, 3 or 4.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.widget.ViewStatusManager
import com.ralsanex.app.core.widget.ViewStatusManager.ViewStatus.empty
import com.ralsanex.app.core.widget.ViewStatusManager.ViewStatus.loading
import com.ralsanex.app.core.widget.ViewStatusManager.ViewStatus.success
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.main.activity.report.RenterListActivity
import com.ralsanex.app.main.adapter.RenterInfoAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class CohabitantActivity : BaseActivity() {
    private val api by lazy { RetrofitClient.instance.create(HouseApi::class.java) }
    /**
     * Read on first access from the "data" extra that start puts in, so opening this screen any
     * other way makes the cast throw.
     */
    private val data by lazy { intent.getSerializableExtra("data") as HouseBean }
    /**
     * Set to the id of the customerType 2 record on each load.
     */
    private var zk_id: String = ""
    private val adapter = RenterInfoAdapter()
    private val swipeMenuCreator by lazy {
        // Every row gets the same right-side menu with one delete item 200 wide, so the position
        // argument is not consulted.
        SwipeMenuCreator { leftMenu, rightMenu, position ->
            val deleteItem = SwipeMenuItem(activity) // 创建删除的MenuItem。
            deleteItem.setImage(ContextCompat.getDrawable(activity, R.mipmap.ic_swipe_delete))
            deleteItem.setWidth(200) // 设置删除的宽度。
            rightMenu.addMenuItem(deleteItem) // 在右边菜单中添加一个MenuItem。
        }
    }


    override fun getContentView(): Int? {
        return R.layout.activity_cohabitant
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("同住人", true)

        findViewById<SwipeRecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(activity)
        findViewById<SwipeRecyclerView>(R.id.recyclerview).setSwipeMenuCreator(swipeMenuCreator)// 菜单创建器。
        findViewById<SwipeRecyclerView>(R.id.recyclerview).addItemDecoration(GridSpacingItemDecoration(1, 16, false))
        // adapterPosition indexes adapter.data directly, and delete sends that record's id, not
        // its customerId.
        findViewById<SwipeRecyclerView>(R.id.recyclerview).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            delete(adapter.data[adapterPosition].id)
        }
        findViewById<SwipeRecyclerView>(R.id.recyclerview).adapter = adapter

        //缺省页
        findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(loading)

        // For the landlord type, adding and swiping are first hidden and disabled, then turned
        // back on only when getStatus returns 0. For example, rentStatus 3 gives 0, so both are
        // on. Other user types keep the layout's defaults.
        if (AppConfig.USER_TYPE == AppConfig.FANGDONG) {
            gone(findViewById<TextView>(R.id.tv_add_renter))
            findViewById<SwipeRecyclerView>(R.id.recyclerview).setSwipeItemMenuEnabled(false)
            if (getStatus() == 0) {
                visible(findViewById<TextView>(R.id.tv_add_renter))
                findViewById<SwipeRecyclerView>(R.id.recyclerview).setSwipeItemMenuEnabled(true)
            }
        }
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tv_add_renter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                val intent = Intent(activity, RenterListActivity::class.java)
                startActivityForResult(intent, 22)
            }

        })
    }

    override fun initData() {
        launchNet(api.cohabitantListAsync(mapOf("houseId" to data.houseId, "status" to data.rentStatus, "rentalRecordsId" to data.rentalRecordsId, "type" to AppConfig.USER_TYPE)), object : NetCallBack<List<CustomerListBean.Record>>() {
            override fun onSuccess(result: List<CustomerListBean.Record>) {
                // The list is cleared before refilling, so reloading after add or delete does not
                // duplicate rows.
                adapter.setList(null)
                findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(success)
                // The status is set to success first, then overridden to empty when the server
                // returns no records.
                if (result.isEmpty())
                    findViewById<ViewStatusManager>(R.id.mViewStatusManager).setStatus(empty)
                result.forEach { record ->
                    if (record.customerType == 2) {
                        findViewById<ImageView>(R.id.img_avatar).loadAvatar(getImgUrl(this, record.headImg))
                        findViewById<TextView>(R.id.tv_house_name).text = record.customerName
                        findViewById<TextView>(R.id.tv_phone).text = record.customerPhone
                        zk_id = record.id
                    } else if (record.customerType == 3) {
                        adapter.addData(record)
                    } else {
                        findViewById<TextView>(R.id.tv_zk_title).text = "房东"
                        findViewById<TextView>(R.id.tv_house_name).text = record.customerName
                        findViewById<TextView>(R.id.tv_phone).text = record.customerPhone
                    }
                    // This runs per record inside the loop, so the placeholder reflects the list
                    // size after the last record. If the result is empty, it is never touched and
                    // keeps its previous visibility.
                    if (adapter.data.size > 0) {
                        gone(findViewById<RelativeLayout>(R.id.rl_no_people))
                    } else {
                        visible(findViewById<RelativeLayout>(R.id.rl_no_people))
                    }
                }

            }
        }, scope)
    }

    private fun add(cohabitantId: String, cohabitantName: String) {
        launchNet(api.cohabitantAsync(mapOf("houseId" to data.houseId, "type" to AppConfig.USER_TYPE, "cohabitantId" to cohabitantId, "cohabitantName" to cohabitantName, "rentalRecordsId" to data.rentalRecordsId)), object : NetCallBack<String>() {
            override fun onSuccess(result: String) {
                Toast.makeText(this@CohabitantActivity, "添加成功", Toast.LENGTH_SHORT).show()
                // Rather than inserting locally, the whole list is reloaded so the header and
                // placeholder are rebuilt as well.
                initData()
            }
        }, scope)
    }

    private fun delete(id: String) {
        launchNet(api.deleteCohabitantAsync(mapOf("id" to id, "type" to AppConfig.USER_TYPE)), object : NetCallBack<String>(dialog = dialog("删除中")) {
            override fun onSuccess(result: String) {
                Toast.makeText(this@CohabitantActivity, "删除成功", Toast.LENGTH_SHORT).show()
                initData()
            }
        }, scope)
    }

    /**
     * Maps rentStatus 2, 3 and 4 to 0, which initView treats as editable. Every other status maps
     * to 1.
     */
    private fun getStatus(): Int {
        when (data.rentStatus) {
            2, 3, 4 -> return 0
            else -> return 1
        }

    }


    companion object {

        /**
         * This is the entry point that supplies the "data" extra the lazy field depends on.
         */
        fun start(context: Context, data: HouseBean) {
            val intent = Intent(context, CohabitantActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result intent leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        //联系人
        val customer = data.getSerializableExtra("customer") as CustomerListBean.Record
        if (requestCode == 22) {
            var num = 0
            // The return inside forEach leaves onActivityResult entirely on a duplicate. num
            // therefore equals the list size only when no record matched. For example, 3 rows with
            // no match give num 3, so add runs.
            adapter.data.forEach { record ->
                //重复添加
                if (record.customerId == customer.id) {
                    Toast.makeText(this, "已经添加过了", Toast.LENGTH_SHORT).show()
                    return
                }
                num++
            }
            //添加
            if (num == adapter.data.size)
                // A null name is sent as an empty string.
                add(customer.id, customer.name ?: "")
        }
    }

}
