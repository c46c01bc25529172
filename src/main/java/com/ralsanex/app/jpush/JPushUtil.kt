// Stands in for the push service: it keeps, in memory, the alias pushes are addressed to (the
// logged-in user's uid) and whether push is on.
package com.ralsanex.app.jpush

import android.content.Context

object JPushUtil {
    /** The alias pushes are addressed to; "" until push is first started. */
    @JvmStatic
    var alias = ""
        private set

    @JvmStatic
    var isPushOn = false
        private set

    /** Turns push on for the user [uid], who becomes the alias. */
    @JvmStatic
    fun startPush(context: Context, uid: String) {
        alias = uid
        isPushOn = true
    }

    /** Turns push off; the alias is kept until the next start. */
    @JvmStatic
    fun stopPush(context: Context) {
        isPushOn = false
    }
}
