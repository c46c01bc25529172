/*
 * A tag click listener that does nothing and returns false for every tap.
 */
package com.ralsanex.app.main.adapter

import android.view.View
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout

internal object  NoopTagClickListener : TagFlowLayout.OnTagClickListener {
    override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
        return false
    }

}
