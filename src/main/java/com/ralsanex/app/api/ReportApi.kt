package com.ralsanex.app.api

import com.ralsanex.app.bean.CustomerListBean
import com.ralsanex.app.bean.MyHouseBean
import com.ralsanex.app.bean.ReportSuccessBean
import com.ralsanex.app.bean.RoomBean
import com.ralsanex.app.bean.post.PReportBean
import com.ralsanex.app.core.network.CommonData

import kotlinx.coroutines.Deferred

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 描述 报备接口
 */
@JvmSuppressWildcards
interface ReportApi {

    /**
     * 租客查询
     */
    @POST("api/anyu/app/customer/customerSelect")
    fun customerAsync(@Body body: Map<String, Any>): Deferred<CommonData<CustomerListBean>>

    /**
     * 租赁的房屋
     */
    @POST("api/anyu/app/house/houseList")
    fun houseListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<MyHouseBean>>>

    /**
     * 报备时查看房间列表
     */
    @POST("api/anyu/app/room/roomList")
    fun roomListAsync(@Body body: Map<String, Any>): Deferred<CommonData<MutableList<RoomBean>>>

    /**
     * 租户申请报备
     */
    @POST("api/anyu/app/rentalRecords/addRentalRecords")
    fun addRentalRecordsAsync(@Body body: PReportBean): Deferred<CommonData<String>>

    /**
     * 租户申请报备
     */
    @POST("api/anyu/app/rentalRecords/rentalRecords")
    fun rentalRecordsAsync(@Body body: PReportBean): Deferred<CommonData<ReportSuccessBean>>

    /**
     * 电子合同重新生成合同，电子合同到线下（用于续约）
     */
    @POST("api/anyu/app/contract/onlineContract")
    fun onlineContractAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

    /**
     * 线下合同到电子合同
     */
    @PUT("api/anyu/app/contract/contract")
    fun offlineContractAsync(@Body body: Map<String, Any>): Deferred<CommonData<String>>

}
