// Stand-in for FastPermission (com.hzh.fast.permission), which no registry serves: checks runtime
// permissions and asks the user for the missing ones, then reports granted or the denied list.
package com.hzh.fast.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hzh.fast.permission.callback.PermissionCallback
import java.util.concurrent.atomic.AtomicInteger

object FastPermission {
    private const val REQUEST_CODE = 0x0FA5
    private val keys = AtomicInteger()

    @JvmStatic
    fun isAccept(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Calls onGranted at once when all are held. Otherwise the missing ones are requested and the
     * answer goes to onGranted or onDenied(denied ones). A null activity asks nothing.
     */
    @JvmStatic
    fun request(activity: Activity?, callback: PermissionCallback, vararg permissions: String) {
        if (activity == null) return
        val missing = permissions.filterNot { isAccept(activity, it) }
        if (missing.isEmpty()) {
            callback.onGranted()
            return
        }
        if (activity !is ComponentActivity) {
            // No result route without an ActivityResultRegistry; the system dialog is still shown.
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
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
    fun request(activity: Activity?, callback: PermissionCallback, permissions: Array<String>) =
        request(activity, callback, *permissions)
}
