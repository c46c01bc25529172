// A plain stand-in for the e-signature SDK.
package com.esign.esignsdk

import android.app.Activity
import android.content.Intent
import com.esign.esignsdk.h5.H5Activity

/** Opens the signing page ([H5Activity]) for a signing url from the server. */
class EsignSdk private constructor() {

    fun startH5Activity(activity: Activity?, url: String?) {
        activity ?: return
        activity.startActivity(Intent(activity, H5Activity::class.java).putExtra(H5Activity.EXTRA_URL, url))
    }

    companion object {
        private val instance = EsignSdk()

        @JvmStatic
        fun getInstance(): EsignSdk = instance
    }
}
