/*
 * Runs the second of three authentication steps: it collects an address, the user's role and proof
 * images, uploads the images, and passes everything on to the third step. The region comes from
 * the JD city picker. Street and community come back through onActivityResult from
 * ChooseCommunityActivity, and each level needs the one above it. The addressBean, identity,
 * fczm_pics and wtzm_pics fields carry state across these callbacks. Tapping tv_next runs next(),
 * which validates the input and calls uploadImage(1). For non-owners a second upload, of type 3,
 * follows, and toActivity() then builds an AuthStep2Bean and starts AuthStep3Activity.
 */
package com.ralsanex.app.main.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.google.gson.Gson
import com.ralsanex.app.R
import com.ralsanex.app.bean.AddressBean
import com.ralsanex.app.bean.AuthStep2Bean
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.checkInput
import com.ralsanex.app.main.MainActivity
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityPicker
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import okhttp3.Call

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 认证第二步
 */
class AuthStep2Activity:BaseActivity() {

    companion object {
        /**
         * Puts the given id under the "id" extra, which the lazy id field reads back and later
         * passes into AuthStep2Bean.
         */
        fun start(context: Context,id:String) {
            Intent(context, AuthStep2Activity::class.java).apply {
                putExtra("id",id)
            }.run { context.startActivity(this) }
        }
    }

    private val id by lazy {
        intent.getStringExtra("id")
    }

    override fun getContentView(): Int? {
        return R.layout.activity_auth_step_2
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    // 请求码
    private val REQUEST_CODE_FZ = 0x01
    /**
     * Each distinct code routes a result in onActivityResult: 1 and 2 go to the Matisse image
     * results, and 3 and 4 go to the community chooser.
     */
    private val REQUEST_CODE_WTZM = 0x02
    private val REQUEST_CODE_STREET = 0x03
    private val REQUEST_CODE_COMMUNITY = 0x04

    /**
     * One instance for the activity's lifetime, filled piece by piece by the city picker,
     * onActivityResult and next().
     */
    private val addressBean by lazy {
        AddressBean()
    }

    // The adapter adds its own "-1" tile that opens the picker (chooseImg tests for it).
    private val fczmAdapter by lazy {
        ChooseImageAdapter()
    }

    private val wtzmAdapter by lazy {
        ChooseImageAdapter()
    }

    /**
     * Created on first use; initView calls init(this) before any click can call showCityPicker.
     */
    private val cityPicker by lazy {
        JDCityPicker()
    }

    override fun initView() {
        setToolbar("",true)
        initRecyclerView(findViewById(R.id.rvFczm), fczmAdapter)
        initRecyclerView(findViewById(R.id.rvWtzm), wtzmAdapter)
        // Renders "(2/3)" with only the "2" in text_blue.
        SpanUtils.with(findViewById<TextView>(R.id.tv_step_num))
            .append("(")
            .append("2").setForegroundColor(ColorUtils.getColor(R.color.text_blue))
            .append("/3)").create()


        cityPicker.init(this)
        cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {
                // A new region clears street and community in both the labels and addressBean,
                // because they belonged to the old district. next() only checks that community is
                // present, so a stale value would otherwise pass.
                findViewById<TextView>(R.id.tv_street).text = ""
                findViewById<TextView>(R.id.tv_community).text = ""
                addressBean.street = ""
                addressBean.community = ""
                addressBean.provinceName = province.name
                addressBean.province = province.id
                addressBean.cityName = city.name
                addressBean.city = city.id
                addressBean.districtName = district.name
                addressBean.district = district.id

                // Labels the region as the three names separated by spaces, for example "A B C".
                findViewById<TextView>(R.id.tv_address).text = String.format("%s %s %s",province.name,city.name,district.name)
            }
            override fun onCancel() {

            }
        })
    }

    private var fczm_pics = ""
    private var wtzm_pics = ""
    /**
     * Both rb_zxqs and rb_qt set this to 2, so only the owner button gives 1.
     */
    private var identity= 1// 角色 1：房主 2：其他（需上传委托证明）
    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView(recyclerView: RecyclerView, adapter: ChooseImageAdapter) {
        // Four columns, with GridSpacingItemDecoration given 4 columns, spacing 10 and true.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, 10, true))
        recyclerView.adapter = adapter
    }

    override fun setListener() {
        // Leaves the flow without saving anything, opens MainActivity and finishes this screen.
        findViewById<TextView>(R.id.tv_skip).setOnClickListener{
            startActivity<MainActivity>()
            finish()
        }

        // 选择地址
        findViewById<TextView>(R.id.tv_address).setOnClickListener {
            cityPicker.showCityPicker()
        }

        // 选择街道
        findViewById<TextView>(R.id.tv_street).setOnClickListener {
            // Streets are looked up by district id with mode 0; the result comes back under
            // REQUEST_CODE_STREET.
            if (TextUtils.isEmpty(addressBean.district)){
                toast("请先选择地区")
            }else{
                ChooseCommunityActivity.start(getActivity(),0,addressBean.district!!,REQUEST_CODE_STREET)
            }
        }

        // 选择社区
        findViewById<TextView>(R.id.tv_community).setOnClickListener {
            if (TextUtils.isEmpty(addressBean.street)){
                toast("请先选择街道")
            }else{
                // Communities are looked up by street code with mode 1; picking a new street does
                // not reset the community chosen earlier.
                ChooseCommunityActivity.start(getActivity(),1,addressBean.street!!,REQUEST_CODE_COMMUNITY)
            }
        }

        //房主
        findViewById<RadioButton>(R.id.rb_fz).setOnClickListener {
            identity = 1
            // Hiding the entrustment section leaves any images already in wtzmAdapter in place;
            // they are skipped only because the upload chain checks identity.
            findViewById<LinearLayout>(R.id.ll_wtzm).gone()
        }
        //渠商
        findViewById<RadioButton>(R.id.rb_zxqs).setOnClickListener {
            identity = 2
            findViewById<LinearLayout>(R.id.ll_wtzm).visible()
        }
        //其他
        findViewById<RadioButton>(R.id.rb_qt).setOnClickListener {
            identity = 2
            findViewById<LinearLayout>(R.id.ll_wtzm).visible()
        }

        /**
         * 选择房产证明
         */
        fczmAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener{
            override fun onItemClick(view: View, position: Int) {
                // Passes the clicked item's string, so chooseImg can tell the "-1" tile from a
                // picked image path.
                chooseImg(view,fczmAdapter,fczmAdapter.getItem(position),REQUEST_CODE_FZ)
            }
        })

        /**
         * 选择委托证明
         */
        wtzmAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener{
            override fun onItemClick(view: View, position: Int) {
                chooseImg(view,wtzmAdapter,wtzmAdapter.getItem(position),REQUEST_CODE_WTZM)
            }
        })

        // 查看模板
        findViewById<TextView>(R.id.tv_look_moudle).setOnClickListener {
            // The template link shows only a toast.
            toast("查看模板")
        }

        /**
         * 完成
         */
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            next()
        }

    }



    /**
     * Each checkInput is given the value and its prompt; the next check runs only when the
     * previous call returns non-null, so the checks go community, building, unit, room.
     */
    private fun next(){
        //选地址
        checkInput(addressBean.community,"请选择社区")?.let {
            //门牌号
            checkInput(findViewById<EditText>(R.id.et_lh).text.toString(),"请输入楼号")?.let {
                //门牌号
                checkInput(findViewById<EditText>(R.id.et_dyh).text.toString(),"请输入单元号")?.let {
                    //门牌号
                    checkInput(findViewById<EditText>(R.id.et_fjh).text.toString(),"请输入房间号")?.let {
                        // The fields are read again here because the let chain only gates on the
                        // checks and does not pass the text through.
                        addressBean.buildingNo = findViewById<EditText>(R.id.et_lh).text.toString()
                        addressBean.unit = findViewById<EditText>(R.id.et_dyh).text.toString()
                        addressBean.houseNo = findViewById<EditText>(R.id.et_fjh).text.toString()

                        // Property proof is required for every role; entrustment proof is required
                        // only when identity is not 1.
                        if (fczmAdapter.mData.size <= 0){
                            toast("请上传房产证明")
                            return
                        }
                        if (identity != 1 && wtzmAdapter.mData.size <= 0){
                            toast("请上传委托证明")
                            return
                        }
                        // Starts the chain with the property images; type 1 is what onResponse
                        // uses to decide whether a second upload follows.
                        uploadImage(1,CommonUtils.getFileMap(fczmAdapter))
                    }
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadImage(type:Int,files: Map<String, File>) {
        // The dialog is dismissed in both onResponse and onError, so it closes whether the request
        // succeeds or fails.
        val dialog = dialog("保存中")
        CommonUtils.uploadMulImage(files, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                dialog.dismiss()
                val fileBean = Gson().fromJson(response, UploadMulFileBean::class.java)
                LogUtils.e(response)
                // Type 1 stores the property URLs, then goes straight to toActivity for an owner
                // or uploads the entrustment images with type 3. Any other type stores wtzm_pics.
                // So for non-owners the two uploads run one after the other, and the second starts
                // only if the first returned 200.
                if (fileBean.httpStatus == 200){
                    if (type == 1){
                        fczm_pics = CommonUtils.getPics(fileBean)
                        if (identity == 1){//房主
                            toActivity()
                        }else{//渠商
                            uploadImage(3,CommonUtils.getFileMap(wtzmAdapter))
                        }

                    }else{
                        wtzm_pics = CommonUtils.getPics(fileBean)
                        toActivity()
                    }
                }else{
                    // A non-200 reply shows the server's message and ends the chain; pressing
                    // tv_next again uploads everything from the start.
                    toast(fileBean.message)
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                dialog.dismiss()
                e?.printStackTrace()
                toast("图片上传失败，请重试")
            }
        })

    }

    private fun toActivity(){
        toast("保存成功")
        // Bundles the address, role, both URL strings and the extra id read at launch. For an
        // owner, wtzm_pics is whatever it last held, which is empty unless set before.
        val authStep2Bean = AuthStep2Bean(addressBean,identity,fczm_pics,wtzm_pics,id)
        LogUtils.e("地址："+addressBean)
        LogUtils.e("身份："+identity)
        LogUtils.e("房产证明："+fczm_pics)
        LogUtils.e("委托证明："+wtzm_pics)

        // This screen is not finished, so returning from step 3 lands back here with its state
        // intact.
        AuthStep3Activity.start(getActivity(),authStep2Bean)
    }

    /**
     * 选择图片
     */
    private fun chooseImg(view: View, adapter: ChooseImageAdapter, item: String,code:Int){
        // The "-1" tile opens the picker with this list's request code and 9 as the limit
        // argument. Tapping any other tile previews the adapter's whole mData, but only when the
        // clicked view is an ImageView.
        if (item == "-1"){//选择
            CommonUtils.choosePic(getActivity(),code,9,false)
        }else{
            //预览图片
            if (view is ImageView){
                CommonUtils.showBigImage(getActivity(),adapter.mData)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results, including picker cancels, change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_STREET){
            if (data != null){
                // Missing "name" or "code" extras become empty strings, so a later isEmpty check
                // still blocks the community step.
                addressBean.streetName = data.getStringExtra("name")?:""
                addressBean.street = data.getStringExtra("code")?:""
                LogUtils.e("street："+addressBean.street)

                findViewById<TextView>(R.id.tv_street).text = addressBean.streetName
            }
        }else if (requestCode == REQUEST_CODE_COMMUNITY){
            if (data != null){
                addressBean.communityName = data.getStringExtra("name")?:""
                addressBean.community = data.getStringExtra("code")?:""

                findViewById<TextView>(R.id.tv_community).text = addressBean.communityName
            }
        }else{
            // Results with any other request code, here 1 or 2, are treated as Matisse picks; an
            // empty selection changes nothing.
            Matisse.obtainPathResult(data)?.let {
                if (it != null && it.size > 0){
                    if (requestCode == REQUEST_CODE_FZ){
                        val mSelected = Matisse.obtainPathResult(data)
                        mSelected.forEach {
                            // The cap of 9 counts every entry in mData, and picks beyond it
                            // are dropped without a message.
                            // Example: 7 entries plus 4 picks keeps 2 and shows "9/9".
                            if (fczmAdapter.mData.size < 9)
                                fczmAdapter.addData(it)
                        }
                        // Shows the current count against the cap, for example "5/9".
                        findViewById<TextView>(R.id.tv_fczm_pic_num).text = String.format("%s/9",fczmAdapter.mData.size)
                    }else if (requestCode == REQUEST_CODE_WTZM){
                        val mSelected = Matisse.obtainPathResult(data)
                        mSelected.forEach {
                            // The entrustment list uses the same 9-entry cap, and its count label
                            // is tv_pic_num.
                            if (wtzmAdapter.mData.size < 9)
                                wtzmAdapter.addData(it)
                        }
                        findViewById<TextView>(R.id.tv_pic_num).text = String.format("%s/9",wtzmAdapter.mData.size)
                    }
                }

            }
        }
    }

}
