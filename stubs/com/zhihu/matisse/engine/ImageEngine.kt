// Stand-in for Matisse (com.zhihu.matisse.engine), which no registry serves: loads the picker's
// thumbnails.
package com.zhihu.matisse.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri)
}
