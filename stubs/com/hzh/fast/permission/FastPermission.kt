// Stand-in for FastPermission (com.hzh.fast.permission), which no registry serves: checks runtime
// permissions and asks the user for the missing ones, then reports granted or the denied list.
package com.hzh.fast.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.hzh.fast.permission.callback.PermissionCallback
import java.util.concurrent.atomic.AtomicInteger

object FastPermission {
    private val keys = AtomicInteger()

    @JvmStatic
    fun isAccept(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Calls onGranted at once when all are held. Otherwise the missing ones are requested and the
     * answer goes to onGranted or onDenied(denied ones). A null activity asks nothing.
     */
    @JvmStatic
    fun request(activity: ComponentActivity?, callback: PermissionCallback, vararg permissions: String) {
        if (activity == null) return
        val missing = permissions.filterNot { isAccept(activity, it) }
        if (missing.isEmpty()) {
            callback.onGranted()
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "fast_permission_" + keys.incrementAndGet(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val denied = missing.filter { result[it] != true }
            if (denied.isEmpty()) callback.onGranted() else callback.onDenied(denied)
        }
        launcher.launch(missing.toTypedArray())
    }

    @JvmStatic
    @JvmName("requestArray")
    fun request(activity: ComponentActivity?, callback: PermissionCallback, permissions: Array<String>) =
        request(activity, callback, *permissions)
}
