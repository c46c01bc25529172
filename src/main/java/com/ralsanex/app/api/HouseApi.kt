package com.ralsanex.app.api

import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.HouseCardInstructionsBean
import com.ralsanex.app.bean.HouseCardResponseBean
import com.ralsanex.app.bean.HouseContractBean
import com.ralsanex.app.bean.HouseDetailBean
import com.ralsanex.app.bean.HouseKeeperBean
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.bean.PermissionBean
import com.ralsanex.app.bean.PermissionListBean
import com.ralsanex.app.bean.WhiteListBean
import com.ralsanex.app.bean.post.HouseCardRequestBean
import com.ralsanex.app.bean.post.PReleaseHouseBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * 描述 房屋
 */
@JvmSuppressWildcards
interface HouseApi {

    /**
     * 预约看房
     */
    @POST("api/anyu/app/matter/bookToSeeHouse")
    fun bookToSeeHouseAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>


    /**
     * 预约签约
     */
    @POST("api/anyu/app/matter/bookSigning")
    fun bookingMatterAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 发布房屋
     */
    @POST("api/anyu/app/rent/rent")
    fun rentAsync(@Body params: PReleaseHouseBean): Deferred<CommonData<String>>

    /**
     * 编辑房屋
     */
    @PUT("api/anyu/app/rent/rent")
    fun editAsync(@Body params: PReleaseHouseBean): Deferred<CommonData<String>>

    /**
     * 创建四位数密码
     */
    @POST("api/anyu/app/openAccess/openAccessPassword")
    fun createPasswordAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 我的房屋
     */
    @GET("api/anyu/app/house/customerHouse")
    fun customerHouseAsync(): Deferred<CommonData<MutableList<HouseBean>>>

    /**
     * 房东的房屋
     */
    @GET("api/anyu/app/house/houseOwnerHouse")
    fun houseOwnerHouseAsync(): Deferred<CommonData<MutableList<HouseBean>>>

    /**
     * 获取房屋管家手机号
     */
    @GET("api/anyu/app/userHouse/getHouseUserPhone/{houseId}")
    fun getHouseUserPhoneAsync(@Path("houseId") houseId: String): Deferred<CommonData<MutableList<HouseKeeperBean>>>

    /**
     * 租户申请报备
     */
    @POST("api/anyu/app/rentalRecords/addRentalRecords")
    fun addRentalRecordsAsync(@Body body: PReportBean): Deferred<CommonData<String>>

    /**
     * 同居人
     */
    @POST("api/anyu/app/cohabitant/cohabitantList")
    fun cohabitantListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<CustomerListBean.Record>>>

    /**
     * 租户续约
     */
    @POST("api/anyu/app/rentalRecords/addRentalRecords")
    fun contractExtensionAsync(@Body params: PReportBean): Deferred<CommonData<String>>


    /**
     * 获取临时钥匙列表
     */
    @POST("api/anyu/app/openAccess/openAccessList")
    fun tempAccessListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<PermissionBean>>>

    /**
     * 临时钥匙记录
     */
    @POST("api/anyu/app/openAccess/tempAccessRecordPage")
    fun tempAccessRecordPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<PermissionListBean>>

    /**
     * 添加同居人
     */
    @POST("api/anyu/app/cohabitant/cohabitant")
    fun cohabitantAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 删除租金账单
     */
    @HTTP(method = "DELETE", path = "api/anyu/app/rent/deleteRent", hasBody = true)
    fun deleteRentAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 房屋详情
     */
    @GET("api/anyu/app/rent/rent/{id}")
    fun houseDetailAsync(@Path("id") id: String): Deferred<CommonData<HouseDetailBean>>

    /**
     * 取消出租
     */
    @HTTP(method = "DELETE", path = "api/anyu/app/rent/rent", hasBody = true)
    fun cancelRentAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 收藏
     */
    @POST("api/anyu/app/houseCollection/houseCollection")
    fun collectionAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 取消收藏
     */
    @HTTP(method = "DELETE", path = "api/anyu/app/houseCollection/houseCollection", hasBody = true)
    fun collectionCancelAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 房屋列表
     */
    @POST("api/anyu/app/rent/rentList")
    fun rentPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<HouseListBean>>

    /**
     * 开门（创建四位数密码，钥匙列表，为单位开门权限申请通过增加钥匙）公用接口
     */
    @POST("api/anyu/app/openAccess/openAccess")
    fun openAccessAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 删除门禁（清空钥匙）
     */
    @HTTP(method = "DELETE", path = "api/anyu/app/openAccess/openAccess", hasBody = true)
    fun deleteAccessAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 删除同居人
     */
    @HTTP(method = "DELETE", path = "api/anyu/app/cohabitant/cohabitant", hasBody = true)
    fun deleteCohabitantAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 开放文件
     */
    @GET("api/anyu/app/contract/openFile/{id}")
    fun openFileAsync(@Path("id") id: String): Deferred<CommonData<HouseContractBean>>

    /**
     * 租客申请权限白名单
     */
    @POST("api/anyu/app/applicationWhitelist/applicationWhitelist")
    fun applyWhitelistAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 申请记录
     */
    @POST("api/anyu/app/applicationWhitelist/applicationWhitelistPage")
    fun applicationWhitelistPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<WhiteListBean>>

    /**
     * 通知查看同居人
     */
    @GET("api/anyu/app/rentalRecords/getCohabitantByRentalRecordsId/{rentalRecordsId}")
    fun lookCohabitantAsync(@Path("rentalRecordsId") rentalRecordsId: String): Deferred<CommonData<MutableList<CustomerListBean.Record>>>

    /**
     * 临时密码历史
     */
    @POST("api/anyu/app/openAccess/tempPasswordList")
    fun getTempPasswordListAsync(@Body body: Map<String, Any>): Deferred<CommonData<List<PermissionBean>>>

    /**
     * 门卡列表（cardStatus 1 有效，2 失效）
     */
    @POST("api/anyu/app/lockCard/lockCardPage")
    fun lockCardListAsync(@Body body: Map<String, Any>): Deferred<CommonData<HouseCardResponseBean>>

    /**
     * 申请门卡
     */
    @POST("api/anyu/app/lockCard/lockCard")
    fun lockCardAsync(@Body body: HouseCardRequestBean): Deferred<CommonData<String>>

    /**
     * 门卡启用（cardStatus 2）或删除（cardStatus 1）后更新状态
     */
    @PUT("api/anyu/app/lockCard/lockCard")
    fun lockCardAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 门卡下发指令
     */
    @POST("api/anyu/app/lockCard/issueInstructions")
    fun issueInstructionsAsync(@Body body: Map<String, Any>): Deferred<CommonData<HouseCardInstructionsBean>>
}
