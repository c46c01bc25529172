/*
 * Declares Retrofit calls for the account lifecycle: password or SMS-code login, sending and
 * checking SMS codes, changing password or phone, syncing and fetching account info, cancellation,
 * identity authentication, house submission, dictionary lookup, and nickname or signature updates.
 * Every call returns a Deferred holding CommonData, awaited from a coroutine. Most bodies are
 * untyped maps built by callers. Authentication and house submission send typed beans instead.
 * Cancellation's map allows null values.
 */
package com.ralsanex.app.api

import com.ralsanex.app.bean.AuthStep1Bean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.UserBean
import com.ralsanex.app.bean.UserInfo
import com.ralsanex.app.bean.post.PAuthenticationBean
import com.ralsanex.app.bean.post.URoomBean
import com.ralsanex.app.core.network.CommonData
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * houseTypeAsync's default body only applies when a Kotlin caller omits the argument. That call
 * site fills in the map before Retrofit's proxy sees it, so the request asks for the rentStatus
 * and houseType dictionaries.
 */
@JvmSuppressWildcards
interface UserApi {
    /**
     * 密码登录
     */
    @POST("api/anyu/app/login/do")
    fun loginByPwdAsync(@Body map: Map<String, Any>): Deferred<CommonData<UserBean>>


    /**
     * 验证码登录
     */
    @POST("api/anyu/app/login/smsLogin")
    fun loginByCodeAsync(@Body map: Map<String, Any>): Deferred<CommonData<UserBean>>

    /**
     * 获取验证码
     */
    @POST("api/anyu/app/sms/sendMessage")
    fun getPhoneCodeAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 校验验证码
     */
    @POST("api/anyu/app/sms/verificationMessage")
    fun verificationMessageAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 发送验证信息
     */
    @POST("api/anyu/app/sms/sendVerificationMessage")
    fun sendVerificationMessageAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 修改密码
     */
    @PUT("api/anyu/app/account/updatePassword")
    fun updatePasswordAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 修改手机号
     */
    @PUT("api/anyu/app/account/updatePhone")
    fun changePhoneAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 同步用户信息
     */
    @POST("api/anyu/account/syncUser")
    fun syncUserAsync(@Body map: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 获取账户信息
     */
    @GET("api/anyu/app/account/account")
    fun accountAsync(): Deferred<CommonData<UserInfo>>

    /**
     * 注销
     */
    @PUT("api/anyu/app/account/cancellation")
    fun cancellationAsync(@Body map: Map<String, Any?>): Deferred<CommonData<String>>

    /**
     *  认证
     */
    @POST("api/anyu/app/authentication/authentication")
    fun authenticationAsync(@Body bean: PAuthenticationBean): Deferred<CommonData<AuthStep1Bean>>

    /**
     * 提交房屋信息
     */
    @POST("api/anyu/app/house/house")
    fun houseAsync(@Body params: URoomBean): Deferred<CommonData<String>>

    /**
     * 数据字典
     */
    @POST("api/anyu/app/dict/dictList")
    fun houseTypeAsync(
        @Body body: Map<String, Any?> = mapOf(
            "typeList" to arrayListOf("rentStatus", "houseType")
        )
    ): Deferred<CommonData<TypeBean>>

    /**
     * 修改昵称
     */
    @PUT("api/anyu/app/customer/updateNickName")
    fun updateNickNameAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 修改签名
     */
    @PUT("api/anyu/app/customer/updateAutograph")
    fun updateAutographAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>
}
