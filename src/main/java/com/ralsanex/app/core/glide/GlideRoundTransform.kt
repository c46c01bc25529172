/*
 * Rounds bitmap corners for Glide, with the radius as the transformation's whole identity: equal
 * radii compare and hash alike, so Glide can treat separate instances as the same transformation.
 */
package com.ralsanex.app.core.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Rounds a bitmap's corners by [corners] px (0 leaves them square).
 */
class GlideRoundTransform(private val corners: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        if (corners <= 0) toTransform else TransformationUtils.roundedCorners(pool, toTransform, corners)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Putting the radius in the key keeps results rounded with different radii apart in the
        // disk cache.
        messageDigest.update("GlideRoundTransform$corners".toByteArray())
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.corners == corners

    override fun hashCode() = corners
}
