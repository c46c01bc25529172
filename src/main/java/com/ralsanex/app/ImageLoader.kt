package com.ralsanex.app

import android.widget.ImageView

/**
 * Image loading by name: the same work as load() and getImgUrl().
 */
object ImageLoader {
    fun loadImage(view: ImageView, url: String?) = view.load(url)

    fun imageUrl(owner: Any, path: String?): String = getImgUrl(owner, path)
}
