/*
 * Collects the tenants for a report held in a PReportBean: one primary tenant, whose id is kept in
 * zk_id, and any number of extra tenants kept in a swipe-deletable list. Both kinds are picked
 * through RenterListActivity, and the request code tells which kind a result fills. On tv_next,
 * next() rebuilds the report's customer list from that state. Depending on _type, it then either
 * opens ChooseContractActivity or posts the report and opens the returned URL in the e-sign H5
 * page. The signing outcome comes back as an EventBus AuthEvent, and only this flow reacts to it,
 * because goSign sets the AppConfig.APPLY_LOCK_FRAGMENT marker that processResult checks.
 */
package com.ralsanex.app.main.activity.report

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.esign.esignsdk.EsignSdk
import com.esign.esignsdk.data.AuthEvent
import com.esign.esignsdk.h5.H5Activity
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.AppConfig
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.bean.post.PDirectContractBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.getImgUrl
import com.ralsanex.app.loadAvatar
import com.ralsanex.app.main.activity.home.SubmitResultsActivity
import com.ralsanex.app.main.activity.house.DirectContractActivity
import com.ralsanex.app.main.adapter.RenterInfoAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

import kotlinx.android.synthetic.main.activity_add_renter.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/*
* 绑定租客信息&续约&发起签约 页面
* */
class AddRenterActivity : BaseActivity() {
    /**
     * Read lazily from the "data" extra. It is null when the activity was launched without that
     * extra, and initData then finishes the activity.
     */
    private val data: PReportBean? by lazy { intent.getSerializableExtra("data") as PReportBean? }
    /**
     * Id of the primary tenant, starting empty. It is filled by initData for type 2, or for type 1
     * when a customer name exists, and by a request-11 result. next() sends it with role 2
     * whatever its value.
     */
    private var zk_id = ""

    companion object{
        /**
         * This launcher sets the "data" extra that initData requires.
         */
        fun start(context: Context, data: PReportBean) {
            val intent = Intent(context, AddRenterActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }

        fun start(context: Context, user: CustomerListBean.Record, direct: PDirectContractBean) {
            val intent = Intent(context, AddRenterActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("direct", direct)
            context.startActivity(intent)
        }
    }
    override fun getContentView()= R.layout.activity_add_renter

    override fun hasToolbar()=true

    override fun initView() {
        // Registering here is what lets processResult receive the e-sign SDK's AuthEvent.
        EventBus.getDefault().register(this)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        recyclerview.setSwipeMenuCreator(mSwipeMenuCreator)
        recyclerview.addItemDecoration(GridSpacingItemDecoration(1, 16, false))
        // Swipe-delete removes the extra tenant at that position. When the list becomes empty, the
        // rl_no_people placeholder is shown again, the reverse of the hide done for request 22 in
        // onActivityResult.
        recyclerview.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            adapter.removeAt(adapterPosition)
            if (adapter.data.size <= 0) {
                visible(rl_no_people)
            }
        }
        recyclerview.adapter = adapter
    }

    override fun initData() {
        if (data==null){
            finish()
            return
        }
        // 0.绑定租客信息 1.续约 2.发起签约
        when {
            data!!._type == 0 -> setToolbar("绑定租客信息", true)
            data!!._type == 1 -> {
                // Prefilling for a renewal happens only when the report already names a customer.
                // In that case tv_change is hidden, so that primary tenant cannot be replaced,
                // while tv_add stays visible. Without a name the screen acts like type 0.
                if (!TextUtils.isEmpty(data!!.customerName)){
                    setToolbar("续约", true)
                    gone(tv_change, ll_no_renter)
                    visible(ll_info)
                    loadAvatar(img_avatar, data!!.headImg)
                    tv_house_name.text = data!!.customerName
                    tv_phone.text = data!!.phone
                    zk_id = data!!.customerId
                }else{
                    setToolbar("绑定租客信息", true)
                }
            }
            data!!._type == 2 -> {
                setToolbar("发起签约", true)
                gone(ll_no_renter, tv_add, tv_change)
                visible(ll_info)
                // Unlike the type 1 branch, headImg is passed through getImgUrl before loading.
                // tv_add is also hidden here, so the primary tenant stays fixed.
                loadAvatar(img_avatar, getImgUrl(this, data!!.headImg))
                tv_house_name.text = data!!.customerName
                tv_phone.text = data!!.phone
                zk_id = data!!.customerId
            }
        }
    }

    override fun setListener() {
        // tv_add and tv_change both use request 11, which sets or replaces the primary tenant.
        tv_add.setOnClickListener {
            val intent = Intent(activity, RenterListActivity::class.java)
            startActivityForResult(intent, 11)
        }
        tv_change.setOnClickListener {
            val intent = Intent(activity, RenterListActivity::class.java)
            startActivityForResult(intent, 11)
        }

        tv_add_renter.setOnClickListener {
            val intent = Intent(activity, RenterListActivity::class.java)
            // Request 22 adds an extra tenant to the list instead of changing the primary one.
            startActivityForResult(intent, 22)
        }

        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        // 先把租客记录数据清空
        data!!.customerList.clear()
        // 添加绑定的租客
        data!!.customerList.add(PReportBean.Customer(zk_id, 2))
        // 添加所有的租客
        for (record in adapter.data) {
            data!!.customerList.add(PReportBean.Customer(record.id, 3))
        }
        when { // 1.绑定租客信息
            data != null && data!!._type == 0 -> ChooseContractActivity.start(activity, data!!)

            // 2.续约
            data != null && data!!._type == 1 -> {
                // Renewal and direct signing both attach the same Contract(1, "1", "") before
                // calling their API.
                data!!.contract = PReportBean.Contract(1, "1", "")
                contractExtension()
            }

            // 3.发起签约
            data != null && data!!._type == 2 -> {
                data!!.contract = PReportBean.Contract(1, "1", "")
                directContract()
            }
        }
    }

    //直约
    private fun directContract() {
        // Posts the report through addRentalRecordsAsync while a progress dialog is shown, inside
        // the activity's scope. The returned string is used as the signing URL.
        val api = RetrofitClient.getInstance().create(HouseApi::class.java)
        launchNet(this, api.addRentalRecordsAsync(data!!), object : NetCallBack<String>(dialog = dialog("提交中")) {
            override fun onSuccess(result: String) {
                goSign(result)
            }
        }, scope)
    }

    //续约流程
    private fun contractExtension() {
        val api = RetrofitClient.getInstance().create(HouseApi::class.java)
        // Same pattern as directContract, but through contractExtensionAsync. Its string result
        // also goes to goSign as the URL.
        launchNet(this, api.contractExtensionAsync(data!!), object : NetCallBack<String>(dialog = dialog("提交中")) {
            override fun onSuccess(result: String) {
                goSign(result)
            }
        }, scope)
    }

    //开始签约
    private fun goSign(url: String) {
        // Signing needs camera, external-storage write and phone-state permissions. If they are
        // denied, only a toast is shown and the H5 page is not opened.
        FastPermission.request(activity, object : PermissionCallback {
            override fun onGranted() {
                // The marker is set before the H5 page opens so processResult can recognise the
                // result as belonging to this screen. RentalInforConfigActivity is also closed at
                // this point.
                AppConfig.APPLY_LOCK_FRAGMENT = "AddRenterActivity"
                ActivityUtils.finishActivity(RentalInforConfigActivity::class.java)
                EsignSdk.getInstance().startH5Activity(activity, url)
            }
            override fun onDenied(perms: List<String>?) {
                Toast.makeText(this@AddRenterActivity, "请赋予权限", Toast.LENGTH_SHORT).show()
            }
        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    //签约回调
    @Subscribe
    fun processResult(event: AuthEvent) {
        LogUtils.e("回调结果：" + event.result)
        // A result counts as success only when its text contains both "sign" and "success" and the
        // marker still names this activity. Anything else is just logged.
        if (event.result.toString().contains("sign") && event.result.toString().contains("success")
                && AppConfig.APPLY_LOCK_FRAGMENT == "AddRenterActivity") {
            // The UI work runs on the UI thread after a 500 ms delay.
            uiThread(this, 500) {
                Toast.makeText(this@AddRenterActivity, "签署成功", Toast.LENGTH_SHORT).show()
                if(data!=null&& data!!._type == 2){//直约
                    // For direct signing, the H5 page and DirectContractActivity are closed and
                    // the result screen opens. The early return skips the shared finish below.
                    ActivityUtils.finishActivity(H5Activity::class.java)
                    ActivityUtils.finishActivity(DirectContractActivity::class.java)
                    SubmitResultsActivity.start(activity, "提交成功", "合同已同步，等待签订合同后会自动报备")
                    finish()
                    return@uiThread
                }else if(data!=null&& data!!._type == 1) {
                    // For a renewal, the H5 page and RentalInforConfigActivity are closed before
                    // the result screen opens. The activity then finishes at the shared finish
                    // below.
                    ActivityUtils.finishActivity(H5Activity::class.java)
                    ActivityUtils.finishActivity(RentalInforConfigActivity::class.java)
                    SubmitResultsActivity.start(activity, "提交成功", "申请已提交，请等待确认")
                }
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results that carry an intent are handled. Both request codes reveal ll_info,
        // even when the customer is then rejected as a duplicate.
        if (resultCode == RESULT_OK&&data!=null) {
            val customer = data.getSerializableExtra("customer") as CustomerListBean.Record
            gone(ll_no_renter)
            visible(ll_info)
            if (requestCode == 11) {
                // Request 11 rejects a customer already in the extra list. Otherwise that customer
                // replaces the primary tenant shown and zk_id.
                if (adapter.data.contains(customer)) {
                    Toast.makeText(this, "已添加过", Toast.LENGTH_SHORT).show()
                } else {
                    loadAvatar(img_avatar, getImgUrl(this, customer.headImg))
                    tv_house_name.text = customer.name
                    tv_phone.text = customer.phone
                    zk_id = customer.id
                }
            } else if (requestCode == 22) { // 添加
                // Request 22 rejects the current primary tenant and anyone already listed. The
                // list check depends on CustomerListBean.Record's equals.
                if (customer.id == zk_id) {
                    Toast.makeText(this, "已添加过", Toast.LENGTH_SHORT).show()
                } else if (adapter.data.contains(customer)) {
                    Toast.makeText(this, "已添加过", Toast.LENGTH_SHORT).show()
                } else {
                    adapter.addData(customer)
                    // The placeholder is hidden once the list holds at least one tenant.
                    if (adapter.data.size > 0) {
                        gone(rl_no_people)
                    }
                }
            }
        }
    }

    //租客适配器
    private val adapter by lazy { RenterInfoAdapter() }

    //创建侧滑删除菜单
    private val mSwipeMenuCreator by lazy {
        // Gives every row one right-side delete item 100 wide. Its click is handled by the
        // listener set in initView.
        object : SwipeMenuCreator {
            override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
                val deleteItem = SwipeMenuItem(activity)
                deleteItem.setImage(ContextCompat.getDrawable(activity,R.mipmap.ic_swipe_delete))
                deleteItem.setWidth(100)
                rightMenu.addMenuItem(deleteItem)// 在Item右侧添加一个菜单。
            }
        }
    }
}
