package com.ralsanex.app.api

import com.ralsanex.app.bean.MyServiceBean
import com.ralsanex.app.bean.ServiceBean
import com.ralsanex.app.bean.ServiceDetailBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 描述 服务接口
 */
@JvmSuppressWildcards
interface ServiceApi {

    /**
     * 我的服务
     */
    @POST("api/anyu/app/matter/myService")
    fun myServiceAsync(@Body body: Map<String, Any>): Deferred<CommonData<MyServiceBean>>

    /**
     * 更多服务
     */
    @POST("api/anyu/app/serviceType/serviceTypeList")
    fun serviceTypeListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<ServiceBean>>>

    /**
     * 提交邀约
     */
    @POST("api/anyu/app/matter/bookToService")
    fun bookToServiceAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 获取服务资料
     */
    @GET("api/anyu/app/order/getOrderMatter/{id}")
    fun getOrderMatterAsync(@Path("id") id: String): Deferred<CommonData<ServiceDetailBean>>

}
