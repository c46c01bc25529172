package com.ralsanex.app.bean

data class OpenHouseBean(
    val family: String,
    val lockId: String?,
    val houseName: String,
    val lockKey: String,
    val lockMac: String,
    val id: String
) {
    // Leaves the lock key and MAC out of the text form
    override fun toString(): String {
        // lockId is left unquoted, so a missing lock prints as null.
        return "(family='$family', lockId=$lockId, houseName='$houseName', id='$id')"
    }
}
