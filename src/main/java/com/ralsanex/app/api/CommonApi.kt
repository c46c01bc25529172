package com.ralsanex.app.api

import com.ralsanex.app.bean.CommunityBean
import com.ralsanex.app.bean.StatementBean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 描述 通用API接口
 */
@JvmSuppressWildcards
interface CommonApi {

    /**
     * 字典
     */
    @POST("api/anyu/app/dict/dictList")
    fun dictListAsync(
        @Body body: Map<String, Any> = mapOf(
            "typeList" to arrayListOf("towards", "rentalMode", "feature", "furniture", "priceRange", "feedbackType")
        )
    ): Deferred<CommonData<TypeBean>>

    /**
     * 所有街区
     */
    @POST("api/anyu/app/administration/streetSelect")
    fun getStreetAsync(@Body areaCode: Map<String, Any>): Deferred<CommonData<MutableList<CommunityBean>>>

    /**
     * 街区下的小区
     */
    @POST("api/anyu/app/administration/getCommunitySelect")
    fun getCommunityAsync(@Body street: Map<String, Any>): Deferred<CommonData<MutableList<CommunityBean>>>

    /**
     * 长租币版本协议
     */
    @GET("api/anyu/app/statement/statement/7f2bba14c204449d9233ce50a94abd98")
    fun czbbAgreementAsync(): Deferred<CommonData<StatementBean>>

    /**
     * 用户协议
     */
    @GET("api/anyu/app/statement/statement/3bc5b086ebf54a78942582526ea886f5")
    fun userAgreementAsync(): Deferred<CommonData<StatementBean>>

}
