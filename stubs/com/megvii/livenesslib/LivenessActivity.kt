// A plain stand-in for the face-liveness SDK's detection screen.
package com.megvii.livenesslib

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * A detect button stands in for the camera check and always passes. It returns RESULT_OK with the
 * extras the caller reads: "result" (JSON: "resultcode" = the app's R.string.verify_success id,
 * "result" = that string), "images" (a HashMap of JPEG bytes under "image_best" and "image_env")
 * and "delta" (empty: the app reads it but uses nothing of it). Back returns RESULT_CANCELED.
 */
class LivenessActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(this@LivenessActivity).apply { text = "活体检测" })
            addView(Button(this@LivenessActivity).apply {
                text = "开始检测"
                setOnClickListener { detect() }
            })
        })
    }

    private fun detect() {
        val best = snapshot(Color.rgb(238, 214, 196))
        val env = snapshot(Color.rgb(190, 200, 214))
        val verified = resources.getIdentifier("verify_success", "string", packageName)
        val result = JSONObject()
            .put("resultcode", verified)
            .put("result", if (verified != 0) getString(verified) else "")
        setResult(RESULT_OK, Intent()
            .putExtra("result", result.toString())
            .putExtra("delta", "")
            .putExtra("images", hashMapOf("image_best" to best, "image_env" to env)))
        finish()
    }

    /** A face-shaped oval on the given background, as JPEG bytes. */
    private fun snapshot(background: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(background)
            drawOval(50f, 50f, 190f, 250f, Paint().apply { color = Color.rgb(224, 172, 140) })
        }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }
}
