/*
 * Pairs an integer version, which can be reassigned, with a read-only application URL.
 */
package com.ralsanex.app.bean

data class UpgradeInfoBean(
        //版本
        var version: Int,
        //应用链接
        val appUrl: String
)
