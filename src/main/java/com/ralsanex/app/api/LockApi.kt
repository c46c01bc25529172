package com.ralsanex.app.api

import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 描述 门锁接口
 */
@JvmSuppressWildcards
interface LockApi {

    /**
     * 快捷开锁密码
     */
    @POST("api/anyu/app/lock/lock/nbOpen")
    fun nbOpenAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 车闸开关
     */
    @POST("api/anyu/lock/lock")
    fun addLockAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 云门锁
     */
    @GET("api/anyu/app/sysFile/openFile/1a33ed25185a46e1a1d22fb1a2e07fe3")
    fun openFileAsync(): Deferred<CommonData<String>>

    /**
     * 云门锁协议
     */
    @POST("api/anyu/app/contract/lockAgreementUrl")
    fun lockAgreementUrlAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 取消云门锁协议
     */
    @POST("api/anyu/app/contract/rescindLockAgreementUrl")
    fun rescindLockAgreementUrlAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 时间段查询
     */
    @GET("api/anyu/app/lockMatter/timeRange")
    fun timeRangeAsync(): Deferred<CommonData<MutableList<String>>>

    /**
     * 添加事项
     */
    @POST("api/anyu/app/lockMatter/lockMatter")
    fun lockMatterAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 取消事项
     */
    @POST("api/anyu/app/lockMatter/unlockMatter")
    fun unlockMatterAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 字典
     */
    @POST("api/anyu/app/dict/dictList")
    fun dictListAsync(
        @Body body: Map<String, Any> = mapOf(
            "typeList" to
                arrayListOf("doorMaterial", "tiandiDitch", "liner", "direction", "guidePlateType")
        )
    ): Deferred<CommonData<TypeBean>>

}
