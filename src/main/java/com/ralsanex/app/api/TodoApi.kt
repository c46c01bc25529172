/*
 * Declares Retrofit calls for review and contract actions: whitelist auditing and detail, booking
 * review and cancellation, contract signing, refusing to sign, and querying or requesting
 * termination. Each call returns a Deferred holding CommonData, so callers await it in a
 * coroutine, which needs a Deferred call adapter on the Retrofit instance. Write calls send an
 * untyped map as the JSON body. Detail calls put the id into the relative path.
 */
package com.ralsanex.app.api

import com.ralsanex.app.bean.TerminationBean
import com.ralsanex.app.bean.WhiteBean
import com.ralsanex.app.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Without this, Kotlin compiles Map<String, Any> parameters as wildcard types, and Retrofit
 * rejects wildcard parameter types when it builds the service.
 */
@JvmSuppressWildcards
interface TodoApi {
    /**
     * 白名单审核
     */
    @PUT("api/anyu/app/applicationWhitelist/applicationWhitelistPermission")
    fun auditWhitelistAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>


    /**
     * 预约审核
     */
    @PUT("api/anyu/app/matter/reviewBooking")
    fun reviewBookingAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 白名单详情
     */
    @GET("api/anyu/app/applicationWhitelist/applicationWhitelist/{id}")
    fun whitelistDetailAsync(
        @Path("id") id: String
    ): Deferred<CommonData<WhiteBean>>

    /**
     * 合同签署
     */
    @POST("api/anyu/app/contract/signContractUrl")
    fun signContractUrlAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 拒签
     */
    @PUT("api/anyu/app/matter/refuseToSign")
    fun refuseToSignAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 取消预约
     */
    @PUT("api/anyu/app/matter/cancelBooking")
    fun cancelBookingAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 查询解约详情
     */
    @GET("api/anyu/app/matter/getMatterRescind/{id}")
    fun getMatterRescindAsync(@Path("id") id: String): Deferred<CommonData<TerminationBean>>

    /**
     * 申请解约
     */
    @POST("api/anyu/app/contract/rescindContract")
    fun rescindContractAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>
}
