package com.ralsanex.app.bean

/**
 * 临时密码提交封装类
 *
 * @param password 密码
 * @param oneOrMore 单次或多次
 * @param startTime 开始时间
 * @param endTime 结束时间
 * @param phone 用户手机号
 */
data class TempPwdBean(
        val password: String,
        val oneOrMore: Int,
        val startTime: String,
        val endTime: String,
        val phone: String
)
