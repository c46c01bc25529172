package com.ralsanex.app.api

import com.ralsanex.app.bean.RentInfoBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * 描述 长租房接口
 */
@JvmSuppressWildcards
interface RenterApi {

    /**
     * 长租准入信息
     */
    @GET
    fun rentInfosAsync(@Url url: String): Deferred<CommonData<RentInfoBean>>

    /**
     * 签约合同生成地址
     */
    @POST("api/anyu/app/contract/signContractUrl")
    fun signContractUrlAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

}
