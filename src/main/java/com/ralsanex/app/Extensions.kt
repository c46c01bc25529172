package com.ralsanex.app

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.widget.ImageView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.ralsanex.app.core.Initial
import com.ralsanex.app.core.extension.VALUE

/**
 * Loads an image (url, server path or local file) into this view.
 */
fun ImageView.load(url: String?) {
    Glide.with(this).load(url).into(this)
}

@JvmName("loadInto")
fun load(view: ImageView, url: String?) = view.load(url)

/**
 * Centre-cropped with 4 dp rounded corners.
 */
fun ImageView.loadRound(url: String?) {
    Glide.with(this).load(url).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(4f))).into(this)
}

/**
 * Circle-cropped avatar; a grey circle stands in while loading and when there is no image.
 */
fun ImageView.loadAvatar(url: String?) {
    val empty = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.LTGRAY)
    }
    Glide.with(this).load(url).placeholder(empty).error(empty).circleCrop().into(this)
}

@JvmName("loadAvatarInto")
fun loadAvatar(view: ImageView, url: String?) = view.loadAvatar(url)

/**
 * A server path under the base address (R.string.base_url); absolute http(s) addresses and empty
 * paths are returned as they are. The base is prefixed as is, so replacing it by "" gives the path
 * back.
 */
fun getImgUrl(path: String?): String {
    if (path.isNullOrEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path ?: ""
    return Initial.mContext.getString(R.string.base_url) + path
}

/**
 * Same as getImgUrl(path); owner is the caller, which the address does not depend on.
 */
@Suppress("UNUSED_PARAMETER")
fun getImgUrl(owner: Any, path: String?): String = getImgUrl(path)

fun getVideoUrl(path: String?): String = getImgUrl(path)

/**
 * A line of height dp between the rows of a vertical list.
 */
fun RecyclerView.divider(context: Context, height: Float) {
    val line = GradientDrawable().apply {
        setColor(Color.parseColor("#EEEEEE"))
        setSize(0, SizeUtils.dp2px(height).coerceAtLeast(1))
    }
    addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL).apply { setDrawable(line) })
}

/**
 * default when value is null or empty, else value.
 */
@JvmName("emptyOr")
fun empty(value: String?, default: String): String = if (value.isNullOrEmpty()) default else value

fun String?.empty(default: String): String = empty(this, default)

/**
 * Double-click guard: a key (e.g. System.identityHashCode(view)) is held in limitSet and removed
 * from it later through clickHandler.
 */
val limitSet: MutableSet<Int> = HashSet()

val clickHandler: Handler = VALUE.handler
