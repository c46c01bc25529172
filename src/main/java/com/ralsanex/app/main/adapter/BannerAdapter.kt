/*
 * Supplies the banner library with one full-size image view per URL string and loads each URL into
 * it with Glide. Each image is center-cropped and then rounded by the corner value given at
 * construction. The library calls onCreateHolder to build views and onBindView to fill them, and
 * the holder only carries the image view.
 */
package com.ralsanex.app.main.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.ralsanex.app.AppContext
import com.ralsanex.app.core.glide.GlideApp
import com.ralsanex.app.core.glide.GlideRoundTransform
import com.ralsanex.app.widget.RatioImageView

/**
 * @Package: com.ralsanex.app.main.adapter
 */
class BannerAdapter(mDatas: List<String>, val corners: Int) :
    com.youth.banner.adapter.BannerAdapter<String, BannerAdapter.BannerViewHolder>(mDatas) {

    /**
     * Builds the view in code, so no layout is inflated, and it fills the parent in both
     * directions.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = RatioImageView(parent.context)
        imageView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        // Loads through the application context rather than the parent's. The disk cache keeps
        // only the fetched source data, so the transforms run again from that data. CenterCrop
        // runs before the rounding transform, so the corners are cut on the cropped image.
        GlideApp.with(AppContext.context).load(data)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .transform(CenterCrop(), GlideRoundTransform(corners)).into(holder.imageView)
    }

    inner class BannerViewHolder(var imageView: ImageView) :
        RecyclerView.ViewHolder(imageView)
}
