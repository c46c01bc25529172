// A plain stand-in for the smart-lock cloud and its lock devices, in memory.
package com.tuya.smart.home.sdk

import com.tuya.smart.android.ble.api.ScanDeviceBean
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean
import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.optimus.sdk.BleLock
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.optimus.lock.bean.ble.BLELockUser

/**
 * The cloud and the lock devices behind the SDK stand-in, kept in memory: accounts, homes with
 * their members, the devices paired into them, and the one Bluetooth lock that the stand-in radio
 * hears nearby.
 */
internal object TuyaCloud {
    private const val LOCK_PRODUCT_ID = "ble_lock"

    /** An account: the uid it was registered with and its user in the lock cloud. */
    class Account(val uid: String, val user: User)

    private val accounts = HashMap<String, Account>()

    /** Home id -> its members, the admin first. */
    private val homes = HashMap<Long, MutableList<Account>>()

    /** Paired devices by devId; every paired device is a lock in the home it was paired into. */
    val locks = LinkedHashMap<String, BleLock>()

    private var current: Account? = null
    private var userCount = 0
    private var deviceCount = 0

    val products = mapOf(LOCK_PRODUCT_ID to ConfigProductInfoBean("智能门锁", ""))
    private val nearby = listOf(ScanDeviceBean("ble0lock0000001", LOCK_PRODUCT_ID, "02:00:00:00:00:01"))

    /** Registers the uid on first use, then logs it in; the cloud uid stays the same for that uid. */
    fun loginOrRegister(countryCode: String, uid: String): User {
        val account = accounts.getOrPut("$countryCode-$uid") { Account(uid, User("ty%06d".format(++userCount))) }
        current = account
        return account.user
    }

    /** A home's members. The logged-in user joins each home it opens; the first to join is the admin. */
    private fun members(homeId: Long): List<Account> {
        val members = homes.getOrPut(homeId) { ArrayList() }
        current?.let { if (it !in members) members.add(it) }
        return members
    }

    fun memberBeans(homeId: Long): List<MemberBean> =
        members(homeId).mapIndexed { i, a -> MemberBean(a.uid, i == 0, MemberBean.STATUS_JOINED) }

    /** Each member of the lock's home is a lock user, numbered from 1 in the order they joined. */
    fun lockUsers(homeId: Long): List<BLELockUser> = members(homeId).mapIndexed { i, a ->
        BLELockUser(i + 1, a.user.uid, a.uid, a.uid, "", "",
            if (i == 0) BLELockUser.TYPE_ADMIN else BLELockUser.TYPE_MEMBER)
    }

    fun devices(homeId: Long): List<DeviceBean> {
        members(homeId)
        return locks.values.filter { it.homeId == homeId }.map { it.device }
    }

    /** Nearby devices that can be paired: a paired device no longer advertises for pairing. */
    fun unpairedNearby(): List<ScanDeviceBean> =
        nearby.filter { d -> locks.values.none { it.device.uuid == d.uuid } }

    /** Pairs the nearby unpaired device with this uuid into the home; null when there is none. */
    fun pair(homeId: Long, uuid: String): DeviceBean? {
        val found = unpairedNearby().firstOrNull { it.uuid == uuid } ?: return null
        val device = DeviceBean("td%06d".format(++deviceCount), found.uuid, products[found.productId]?.name ?: "")
        members(homeId)
        locks[device.devId] = BleLock(device, homeId)
        return device
    }

    /** Unbinds a paired device from its home and drops its link; false when it is not paired. */
    fun unpair(devId: String): Boolean {
        val lock = locks.remove(devId) ?: return false
        lock.disconnect()
        return true
    }
}
