// Stand-in for Matisse (com.zhihu.matisse.engine.impl), which no registry serves: thumbnails through
// Glide.
package com.zhihu.matisse.engine.impl

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.zhihu.matisse.engine.ImageEngine

class GlideEngine : ImageEngine {
    override fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).override(resize, resize).centerCrop().into(imageView)
    }
}
