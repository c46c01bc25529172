package com.ralsanex.app.api

import com.ralsanex.app.bean.MessageBean
import com.ralsanex.app.bean.MessageNumBean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 描述 消息接口
 */
@JvmSuppressWildcards
interface MessageApi {

    /**
     *  消息列表
     */
    @POST("api/anyu/app/messageReceive/messageNotifyPage")
    fun messageListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MessageBean>>

    /**
     * 消息通知条件
     */
    @POST("api/anyu/app/dict/dictList")
    fun messageTypeAsync(
        @Body body: Map<String, Any> = mapOf(
            "typeList" to arrayListOf("notifyCondition")
        )
    ): Deferred<CommonData<TypeBean>>

    /**
     *  通知未读数量
     */
    @GET("api/anyu/app/messageReceive/unreadMessageNotifyCount")
    fun messageCountAsync(): Deferred<CommonData<MessageNumBean>>

    /**
     * 标记所有通知为已读
     */
    @PUT("api/anyu/app/messageReceive/readMessageNotify")
    fun readMessageNotifyAsync(): Deferred<CommonData<String>>

    /**
     * 标记某个通知为已读
     */
    @PUT("api/anyu/app/messageReceive/readMessageNotifyOne")
    fun readMessageNotifyOneAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

}
