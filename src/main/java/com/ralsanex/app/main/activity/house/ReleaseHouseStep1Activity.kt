/*
 * Collects the first page of a rental listing and hands the filled PReleaseHouseBean to
 * ReleaseHouseStep2Activity. An empty "id" extra starts a new listing: all houses are fetched to
 * decide between the empty view and the form, then the list is fetched again, filtered by the
 * checked rent type. A non-empty id loads the existing listing through getData, which fills both
 * the bean and the form and leaves the rent type, house and room pickers locked. The chosen ids
 * live in houseId, roomId, towardId and rentalModeId, which the bottom sheets write and commit
 * reads. commit validates the form, uploads any local images, and only then starts step two.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.api.ReportApi
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.bean.RoomBean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.bean.post.PReleaseHouseBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.exception.RequestException
import com.ralsanex.app.core.extension.access
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.activity.user.AuthStep2Activity
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.ralsanex.app.getImgUrl
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener
import com.zhihu.matisse.Matisse
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File

import kotlinx.android.synthetic.main.activity_release_house_step1.*

import okhttp3.Call

class ReleaseHouseStep1Activity : BaseActivity() {
    /**
     * Serves both the house list and the room list requests; the detail and dictionary calls
     * create their own HouseApi and CommonApi instances.
     */
    private val api: ReportApi by lazy { RetrofitClient.instance.create(ReportApi::class.java) }
    /**
     * Read lazily from the intent; start passes an empty string by default, so a non-empty value
     * means an existing listing is being edited.
     */
    private val id by lazy { intent.getStringExtra("id") }

    /**
     * Accumulates the form values and is passed whole to step two; in edit mode getData pre-fills
     * it, including id, which commit never overwrites.
     */
    val bean = PReleaseHouseBean()
    /**
     * Holds already-uploaded image paths with the base URL removed; commit clears it each time,
     * and uploadImage reads it after the upload returns.
     */
    private val picList = ArrayList<String>()
    /**
     * houseList and houseNameList are kept index-aligned: houseNameList[i] is the value of
     * houseList[i], so a sheet position picks the matching house key.
     */
    private val houseList = ArrayList<MyHouseBean>()
    private val houseNameList = ArrayList<String>()
    private val REQUEST_CODE = 1
    private val dialog by lazy { getDialog("保存中") }
    /**
     * Grid adapter capped at six images; its mData holds local file paths for new picks and the
     * URLs built by getImgUrl for images of an existing listing.
     */
    private val imgAdapter = ChooseImageAdapter(maxCount = 6)
    private var houseId = ""
    private var houseDesc = ""
    private var roomId = ""
    private val towardList = ArrayList<TypeBean.Type>()
    /**
     * Stays -1 until a dictionary entry is picked or setData fills it; rentalModeId follows the
     * same rule.
     */
    private var towardId = -1
    private val rentalModeList=ArrayList<TypeBean.Type>()
    private var rentalModeId = -1

    override fun hasToolbar(): Boolean = true
    override fun getContentView(): Int = R.layout.activity_release_house_step1

    override fun initView() {
        setToolbar("发布房源",true)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(4, 10, true))
        recyclerView.adapter = imgAdapter
        // When editing, the rent type, house and room cannot change, so the house list is not
        // fetched and the form is shown straight away.
        if(!TextUtils.isEmpty(id)) {

            rb_zz.isEnabled=false
            rb_fz.isEnabled=false
            tv_choose_house.isEnabled=false
            tv_czfj.isEnabled=false

            gone(empty_house)
            visible(scrollView,tv_next)
            getData()
        } else {
            getAllHouseList()
        }
    }

    override fun setListener() {
        tv_to_by.setOnClickListener {
            AuthStep2Activity.start(activity, "")
        }
        tv_choose_house.setOnClickListener {
            showHouseList()
        }
        rb_zz.setOnClickListener {
            // Switching the rent type fetches the house list for that type; rb_zz maps to rentType
            // 1 and rb_fz to 2, and only rb_fz shows the room row.
            getHouseList()
            gone(ll_room)
        }
        rb_fz.setOnClickListener {
            getHouseList()
            visible(ll_room)
        }
        tv_czfj.setOnClickListener {
            // Rooms belong to a house, so a house must be chosen first; a null from access ends
            // the handler.
            houseId.access("请先选择房屋") ?: return@setOnClickListener
            getRoomList()
        }
        tv_toward.setOnClickListener {
            showTowardList()
        }
        tv_money_type.setOnClickListener {
            showRentalModeList()
        }
        tv_next.setOnClickListener {
            commit()
        }
        imgAdapter.setOnClickListener(object : ChooseImageAdapter.PushImageListener {
            override fun onItemClick(view: View, position: Int) {
                // The tapped item decides between opening the picker and showing the large image
                // viewer.
                chooseImg(view, imgAdapter.getItem(position), REQUEST_CODE)
            }
        })
    }
    override fun initData() {
        // The orientation and rental-mode lists are loaded once here; until the response arrives,
        // their sheets have no entries.
        dictList()
    }
    private fun getData(){

        val api= RetrofitClient.instance.create(HouseApi::class.java)
        // The response fills the bean first, so fields the form does not show, such as feature,
        // furniture, ask and text, still reach step two unchanged.
        launchNet(api.houseDetailAsync(id), object : NetCallBack<HouseDetailBean>() {
            override fun onSuccess(result: HouseDetailBean) {
                bean.id=id
                bean.houseId=result.houseId
                bean.rentType = result.rentType
                bean.roomId=result.roomId
                bean.area=result.area
                bean.towards=result.towards
                bean.floor=result.floor
                bean.allFloor=result.allFloor
                bean.rentalMode=result.rentalMode
                bean.feature=result.feature
                bean.furniture=result.furniture
                bean.ask=result.ask
                bean.text=result.text
                bean.image=result.image

                setData(result)
            }
        }, scope)
    }

    private fun setData(detail: HouseDetailBean) {
        houseId=detail.houseId
        roomId=detail.roomId
        towardId=detail.towards
        rentalModeId=detail.rentalMode
        // A rentType of 1 checks rb_zz; any other value checks rb_fz, which also shows the room
        // row with its stored room name.
        if(detail.rentType==1){
            rb_zz.isChecked=true
        }else{
            rb_fz.isChecked=true
            tv_czfj.text=detail.roomName
            visible(ll_room)
        }
        tv_choose_house.text=detail.houseName
        tv_toward.text=detail.towardsValue
        et_lc.setText(detail.floor)
        et_lzc.setText(detail.allFloor)
        et_money.setText(detail.rental)
        et_areas.setText(detail.area)
        tv_money_type.text=detail.rentalModeValue
        // The stored image field is comma-separated, and each part becomes a full URL through
        // getImgUrl, so "a.jpg,b.jpg" adds two adapter entries.
        detail.image.split(",").forEach { imgAdapter.addData(getImgUrl(it)) }
    }

    private fun showTowardList(){
        // The sheet position indexes towardList directly, so the label shown and the id stored
        // come from the same entry.
        CommonUtils.showBottomDictSheet(activity,"选择朝向",towardList,OnSheetItemClickListener{dialog,itemView,position,tag->
            dialog.dismiss()
            tv_toward.text=towardList[position].label
            towardId=towardList[position].value
        })
    }
    private fun showRentalModeList(){
        CommonUtils.showBottomDictSheet(activity,"选择租金方式",rentalModeList,OnSheetItemClickListener{dialog,itemView,position,tag->
            dialog.dismiss()
            tv_money_type.text=rentalModeList[position].label
            rentalModeId=rentalModeList[position].value
        })
    }
    private fun showHouseList(){
        CommonUtils.showBottomSheet(activity,"选择房屋",houseNameList,OnSheetItemClickListener{dialog,itemView,position,tag->
            dialog.dismiss()
            tv_choose_house.text=houseNameList[position]
            // Picking a different house clears the room, since the old room belongs to the
            // previous house; picking the same house keeps it.
            if(houseId!=houseList[position].key){
                tv_czfj.text=""
                roomId=""
            }
            houseId=houseList[position].key
            houseDesc=houseList[position].communityNote
        })

    }

    private fun getAllHouseList(){
        // Fetches every house without a rent-type filter only to learn whether the user has any;
        // with none, or on error, the empty view stays and the form is not shown.
        launchNet(api.houseListAsync(mapOf("operationType" to 3)), object : NetCallBack<List<MyHouseBean>>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                visible(empty_house)
            }
            override fun onSuccess(result: List<MyHouseBean>) {
                if (result.isEmpty()) {
                    visible(empty_house)
                    return
                }
                gone(empty_house)
                visible(scrollView,tv_next)
                // The visible list is then fetched again with the rent type, so houseList is
                // filled only by getHouseList.
                getHouseList()
            }
        }, scope)
    }
    private fun getHouseList(){
        // operationType is fixed at 3 and rentType follows the checked radio, so the same call
        // serves the first load and each radio switch.
        launchNet(api.houseListAsync(
            mapOf("operationType" to 3,
                "rentType" to if (rb_zz.isChecked) 1 else 2)
        ), object : NetCallBack<List<MyHouseBean>>() {
            override fun onError(e: RequestException) {
                super.onError(e)
                visible(empty_house)
            }
            override fun onSuccess(result: List<MyHouseBean>) {
                // A house picked for the other rent type is not in this list, so it is dropped.
                if (result.none { it.key == houseId }) {
                    houseId = ""
                    roomId = ""
                    tv_choose_house.text = ""
                    tv_czfj.text = ""
                }
                // Both lists are rebuilt together so they stay index-aligned with the sheet
                // positions used in showHouseList.
                houseList.clear()
                houseNameList.clear()
                houseList.addAll(result)
                houseList.forEach { houseNameList.add(it.value) }
            }
        }, scope)

    }

    private fun getRoomList(){
        // Each tap on the room field fetches the current house's rooms again and opens the sheet
        // when they arrive; names keep response order, so a sheet position maps back to
        // result[position] for the room id.
        launchNet(api.roomListAsync(mapOf("houseId" to houseId)), object : NetCallBack<List<RoomBean>>() {
            override fun onSuccess(result: List<RoomBean>) {
                val roomNameList=ArrayList<String>()
                result.forEach { roomNameList.add(it.room) }
                CommonUtils.showBottomSheet(activity,"选择房间",roomNameList,OnSheetItemClickListener{dialog,itemView,position,tag->
                    dialog.dismiss()
                    tv_czfj.text=roomNameList[position]
                    roomId=result[position].id
                })
            }
        }, scope)

    }
    private fun commit() {
        // Each check stops at the first empty value, so fields are validated top to bottom, and
        // the bean is left partly filled when a later check fails.
        houseId.access("请选择房屋") ?: return
        bean.houseId = houseId
        val rentalType = if (rb_zz.isChecked) 1 else 2
        bean.rentType=rentalType

        // A room is required only for rentType 2; for rentType 1 the bean keeps whatever roomId it
        // already had.
        if (rentalType == 2) {
            roomId.access("请选择房间") ?: return
            bean.roomId=roomId
        }
        // The orientation is checked through its displayed label, while the id sent is towardId as
        // last set by the sheet or setData; the rental-mode check below works the same way.
        tv_toward.text.toString().access("请选择朝向") ?: return
        bean.towards=towardId
        et_lc.text.toString().access("请输入楼层") ?: return
        bean.floor=et_lc.text.toString()
        et_lzc.text.toString().access("请输入总楼层") ?: return
        bean.allFloor=et_lzc.text.toString()

        tv_money_type.text.toString().access("请选择租金方式") ?: return
        bean.rentalMode=rentalModeId
        et_money.text.toString().access("请输入租金") ?: return
        bean.rental=et_money.text.toString()
        et_areas.text.toString().access("请输入面积") ?: return
        bean.area=et_areas.text.toString()

        bean.communityNote=houseDesc
        if (imgAdapter.mData.size <= 0) {
            Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show()
            return
        } else {
            picList.clear()
            val files = HashMap<String, File>()
            // Entries starting with "http" are already on the server and are kept as relative
            // paths; anything else is a local file to upload, keyed by its file name, so two paths
            // with the same file name give one upload.
            imgAdapter.mData.forEach {
                if (!it.startsWith("http")) {
                    val file = File(it)
                    files[file.name] = file
                } else {
                    picList.add(it.replace(getString(R.string.base_url), ""))
                }
            }
            // With nothing to upload, the image field is built from the kept paths alone and step
            // two starts at once; otherwise step two waits for the upload callback.
            if (files.size == 0) {
                bean.image = CommonUtils.getStringStrs(picList)
                ReleaseHouseStep2Activity.start(activity, bean)
            } else {
                uploadImage(files)
            }
        }

    }

    private fun uploadImage(files: HashMap<String, File>) {
        // The dialog is dismissed in both callbacks, so it closes whether the upload succeeds or
        // fails.
        dialog.show()
        CommonUtils.uploadMulImage(files, object : StringCallback() {
            override fun onResponse(response: String?, id: Int) {
                dialog.dismiss()
                val fileBean = Gson().fromJson<UploadMulFileBean>(response, UploadMulFileBean::class.java)
                LogUtils.e(response)
                // Only httpStatus 200 continues; kept paths come first, so one kept image plus two
                // new ones ends as the getStringStrs result, a comma, then the getPicsUrl result.
                if (fileBean.httpStatus == 200) {
                    bean.image = CommonUtils.getPicsUrl(fileBean)
                    if (picList.size > 0) {
                        bean.image = "${CommonUtils.getStringStrs(picList)},${bean.image}"
                    }

                    ReleaseHouseStep2Activity.start(activity, bean)
                } else {
                    Toast.makeText(this@ReleaseHouseStep1Activity, fileBean.message, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call?, e: Exception?, id: Int) {
                dialog.dismiss()
                e?.printStackTrace()
                Toast.makeText(this@ReleaseHouseStep1Activity, "提交失败，请重试", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun chooseImg(view: View, item: String, code: Int) {
        // "-1" opens the picker for up to six images, with results arriving in onActivityResult
        // under the given code; any other item opens the viewer over the whole image list, but
        // only when the tapped view is an ImageView.
        if (item == "-1") {
            //选择图片
            if (activity != null) {
                CommonUtils.choosePic(activity, code, 6, false)
            }
        } else {
            if (view is ImageView) {
                CommonUtils.showBigImage(activity, imgAdapter.mData)
            }

        }
    }

    private fun dictList(){
        val api= RetrofitClient.instance.create(CommonApi::class.java)
        launchNet(api.dictListAsync(), object : NetCallBack<TypeBean>() {

            override fun onSuccess(result: TypeBean) {
                // Entries are appended, not replaced, so a second call would duplicate the sheet
                // items; initData calls this once.
                towardList.addAll(result.towards)
                rentalModeList.addAll(result.rentalMode)
            }
        }, scope)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        // Nothing is added unless the picker returned at least one path for REQUEST_CODE.
        if (Matisse.obtainPathResult(data) != null && Matisse.obtainPathResult(data).size > 0) {
            if (requestCode == REQUEST_CODE) {
                val list = Matisse.obtainPathResult(data)
                for (img in list) {

                    // The adapter is capped at 6 images, matching maxCount. Picked paths beyond the
                    // cap are dropped without notice.
                    if (imgAdapter.mData.size < 6) {
                        imgAdapter.addData(img)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Omitting id opens the form for a new listing; passing one opens it in edit mode.
         */
        fun start(context: Context,id:String="") {
            val intent = Intent(context, ReleaseHouseStep1Activity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
}
