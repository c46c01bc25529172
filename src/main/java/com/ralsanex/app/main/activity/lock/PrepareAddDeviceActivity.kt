/*
 * Makes the user grant coarse and fine location permission before device scanning begins. The
 * start method puts the house name, house id and family id into the intent, and the lazy
 * properties read them back. The next button requests both permissions. If they are granted, the
 * same three values go on to ScanDeviceActivity. This screen finishes in both outcomes, so it is
 * never left under the scanning screen.
 */
package com.ralsanex.app.main.activity.lock

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.Button
import com.blankj.utilcode.util.ToastUtils
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity

class PrepareAddDeviceActivity : BaseActivity() {
    companion object {
        fun start(context: Context, houseName: String, houseId: String, familyId: String) {
            context.startActivity(Intent(context, PrepareAddDeviceActivity::class.java).apply {
                putExtra("houseName", houseName)
                putExtra("houseId", houseId)
                putExtra("familyId", familyId)
            })
        }
    }

    /**
     * Each extra is read from the intent on first access, which happens only inside the permission
     * callback, after the activity is fully created.
     */
    private val houseName by lazy {
        intent.getStringExtra("houseName")
    }
    private val houseId by lazy {
        intent.getStringExtra("houseId")
    }
    private val familyId by lazy {
        intent.getStringExtra("familyId")
    }

    override fun getContentView(): Int? = R.layout.activity_prepare_add_device

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("设备配网", true)
        findViewById<Button>(R.id.tv_next).setOnClickListener {
            FastPermission.request(getActivity(), object : PermissionCallback {
                override fun onGranted() {
                    // The values are forwarded unchanged, so ScanDeviceActivity receives exactly
                    // what was passed to start here.
                    ScanDeviceActivity.start(getActivity(), houseName, houseId, familyId)
                    finish()
                }

                // A denial shows a toast and closes the screen instead of keeping it open for
                // another attempt.
                override fun onDenied(perms: MutableList<String>?) {
                    ToastUtils.showShort("请赋予权限")
                    finish()
                }
            }, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))

        }
    }

}
