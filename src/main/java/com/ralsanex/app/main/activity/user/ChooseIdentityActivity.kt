/*
 * Shows two identity options, and each one opens the first authentication step with its own
 * AppConfig value. Both handlers block repeat taps through the shared limitSet, keyed by the
 * view's identity hash, and clickHandler releases each key after 500 ms.
 */
package com.ralsanex.app.main.activity.user

import com.ralsanex.app.AppConfig
import com.ralsanex.app.R
import com.ralsanex.app.clickHandler
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.limitSet
import kotlinx.android.synthetic.main.activity_choose_identity.*

class  ChooseIdentityActivity : BaseActivity() {

    override fun getContentView(): Int? = R.layout.activity_choose_identity

    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("", true)
    }

    override fun setListener() {
        rl_zuke.setOnClickListener {
            // Ignore repeated clicks on the same view within 500 ms
            val key = System.identityHashCode(rl_zuke)
            // While this view's key is still in the set, the tap is dropped.
            if (limitSet.contains(key)) {
                return@setOnClickListener
            }
            limitSet.add(key)
            clickHandler.postDelayed({ limitSet.remove(key) }, 500L)
            AuthStep1Activity.start(activity, AppConfig.ZUKE)
        }
        // This is the same throttle with a separate key, so a recent tap on one option does not
        // block the other.
        rl_fangdong.setOnClickListener {
            val key = System.identityHashCode(rl_fangdong)
            if (limitSet.contains(key)) {
                return@setOnClickListener
            }
            limitSet.add(key)
            clickHandler.postDelayed({ limitSet.remove(key) }, 500L)
            AuthStep1Activity.start(activity, AppConfig.FANGDONG)
        }
    }
}
