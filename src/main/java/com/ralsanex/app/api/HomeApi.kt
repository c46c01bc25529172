package com.ralsanex.app.api

import com.ralsanex.app.bean.DeviceInfoBean
import com.ralsanex.app.bean.HomeNoticeBean
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.bean.OpenHouseBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 描述 首页数据接口
 */
@JvmSuppressWildcards
interface HomeApi {

    /**
     * 我的房屋
     */
    @GET("api/anyu/app/house/customerHouse")
    fun customerHouseAsync(): Deferred<CommonData<MutableList<MyHouseBean>>>

    /**
     * 获取伙伴手机号
     */
    @GET("api/anyu/app/userHouse/getCurHouseUserPhone")
    fun getCurHouseUserPhoneAsync(): Deferred<CommonData<MutableList<String>>>

    /**
     * 首页通知信息
     */
    @GET("api/anyu/app/matter/customerIndexMatter")
    fun customerIndexMessageAsync(): Deferred<CommonData<HomeNoticeBean>>

    /**
     * 首页事项
     */
    @GET("api/anyu/app/matter/matterIndex")
    fun matterIndexAsync(): Deferred<CommonData<MutableList<MatterBean.Record>>>

    /**
     * 房东首页通知
     */
    @GET("api/anyu/app/notifyReceiveRecord/houseOwnerIndexNotify")
    fun houseOwnerIndexNotifyAsync(): Deferred<CommonData<HomeNoticeBean>>

    /**
     * 房屋筛选-已开通的街区小区
     */
    @GET("api/anyu/app/house/houseOpenAccess")
    fun houseOpenAccessAsync(): Deferred<CommonData<MutableList<OpenHouseBean>>>

    /**
     * 房屋列表
     */
    @POST("api/anyu/app/house/houseList")
    fun houseListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<MyHouseBean>>>

    /**
     * 我的设备列表
     */
    @POST("api/anyu/app/device/devicePage")
    fun devicePageAsync(@Body body: Map<String, Any>): Deferred<CommonData<DeviceInfoBean>>

    /**
     * 设备自检
     */
    @GET("api/anyu/app/device/selfCheck")
    fun selfCheckAsync(): Deferred<CommonData<String>>

    /**
     * 首页banner
     */
    @GET("api/anyu/app/sysFile/carouselMap/{id}")
    fun getBannerAsync(@Path("id") id: String): Deferred<CommonData<MutableList<String>>>

    /**
     * 租赁中的房屋
     */
    @POST("api/anyu/app/house/rentPage")
    fun rentPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<HouseListBean>>

    /**
     * 解除委托
     */
    @POST("api/anyu/app/contract/delegation")
    fun rescindContractAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 房东线下解除委托
     */
    @POST("api/anyu/app/contract/rescindDelegation")
    fun rescindDelegationAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 获取房源
     */
    @GET("api/anyu/app/house/getHouseByHouseOwner")
    fun getHouseByHouseOwnerAsync(): Deferred<CommonData<MutableList<HouseBean>>>

}
