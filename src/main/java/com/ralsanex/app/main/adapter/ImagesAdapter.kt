/*
 * Displays a list of image paths as thumbnails and opens a large-image view when any one is
 * tapped.
 */
package com.ralsanex.app.main.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralsanex.app.R
import com.ralsanex.app.load
import com.ralsanex.app.utils.CommonUtils
import kotlinx.android.synthetic.main.item_push_image.view.*

class ImagesAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_push_image),
    OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.iv_photo.load(item)
        // The item layout has a close button, hidden here so rows offer no removal control.
        holder.itemView.iv_close.visibility = View.GONE

    }

    // The whole list is passed and the position is not, so every row opens the same image set.
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        CommonUtils.showBigImage(context, data)
    }
}
