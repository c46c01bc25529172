// A plain stand-in for the e-signature SDK's signing page.
package com.esign.esignsdk.h5

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.esign.esignsdk.data.AuthEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Shows the signing url with a sign button. Signing posts an [AuthEvent] whose result is
 * {"type":"sign","result":"success"} and leaves the page open for the app to close; leaving the
 * page unsigned posts {"type":"sign","result":"cancel"}.
 */
class H5Activity : Activity() {
    private var answered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@H5Activity).apply { text = "电子签约" })
            addView(TextView(this@H5Activity).apply { text = intent.getStringExtra(EXTRA_URL) ?: "" })
            addView(Button(this@H5Activity).apply {
                text = "确认签署"
                setOnClickListener {
                    if (!answered) {
                        isEnabled = false
                        post("success")
                    }
                }
            })
        })
    }

    override fun finish() {
        if (!answered) post("cancel")
        super.finish()
    }

    private fun post(result: String) {
        answered = true
        EventBus.getDefault().post(AuthEvent(JSONObject().put("type", "sign").put("result", result).toString()))
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
