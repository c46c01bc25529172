package com.ralsanex.app.api

import com.ralsanex.app.bean.AboutBean
import com.ralsanex.app.bean.FeedbackBean
import com.ralsanex.app.bean.FeedbackDetailBean
import com.ralsanex.app.bean.HouseContractBean
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.bean.MatterBean
import com.ralsanex.app.bean.MineBean
import com.ralsanex.app.bean.MyContractBean
import com.ralsanex.app.bean.OrderBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * 描述 我的API接口
 */
@JvmSuppressWildcards
interface MineApi {

    /**
     * 用户信息
     */
    @GET("api/anyu/app/customer/getCustomer/{customerType}")
    fun getCustomerAsync(@Path("customerType") customerType: Int): Deferred<CommonData<MineBean>>


    /**
     * 我的合同列表
     */
    @POST("api/anyu/app/contract/contractPage")
    fun contractPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<MyContractBean>>

    /**
     * 我的收藏
     */
    @POST("api/anyu/app/houseCollection/houseCollectionPage")
    fun houseCollectionAsync(@Body body: Map<String, Any>): Deferred<CommonData<HouseListBean>>

    /**
     * 我的预约
     */
    @POST("api/anyu/app/matter/matterPage")
    fun matterPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<MatterBean>>

    /**
     * 预约-审核通过后点击预览文件
     */
    @PUT("api/anyu/app/matter/reviewBooking")
    fun reviewBookingAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 我的意见反馈
     */
    @POST("api/anyu/app/feedback/feedbackPage")
    fun feedbackPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<FeedbackBean>>

    /**
     * 提交意见反馈
     */
    @POST("api/anyu/app/feedback/feedback")
    fun feedbackAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 意见反馈详情
     */
    @GET("/api/anyu/app/feedback/feedback/{id}")
    fun feedbackDetailAsync(@Path("id") id: String): Deferred<CommonData<FeedbackDetailBean>>

    /**
     * 关于我们
     */
    @GET("api/anyu/app/statement/statement/{id}")
    fun aboutAsync(@Path("id") id: String): Deferred<CommonData<AboutBean>>

    /**
     * 服务评价
     */
    @POST("api/anyu/app/serviceEvaluation/serviceEvaluation")
    fun evaluationAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 预览文件
     */
    @GET("api/anyu/app/contract/previewFile/{id}")
    fun previewFileAsync(@Path("id") id: String): Deferred<CommonData<HouseContractBean>>

    /**
     * 取消预约
     */
    @PUT("api/anyu/app/matter/cancelBooking")
    fun cancelBookingAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 我的订单列表
     */
    @POST("api/anyu/app/order/orderPage")
    fun orderPageAsync(@Body body: Map<String, Any>): Deferred<CommonData<OrderBean>>

}
