// Stand-in for ImagePreview (cc.shinichi.library), which no registry serves: collects the image list
// and options, then opens the full-screen pager view.ImagePreviewActivity.
package cc.shinichi.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import cc.shinichi.library.view.ImagePreviewActivity

class ImagePreview private constructor() {
    private var context: Context? = null
    private var index = 0
    private var imageList: List<String> = emptyList()
    private var enableDragClose = false

    fun setContext(context: Context) = apply { this.context = context }

    fun setIndex(index: Int) = apply { this.index = index }

    fun setImageList(imageList: List<String>) = apply { this.imageList = imageList }

    /** The app always turns the download button off; the preview has none. */
    @Suppress("UNUSED_PARAMETER")
    fun setShowDownButton(show: Boolean) = this

    fun setEnableDragClose(enable: Boolean) = apply { enableDragClose = enable }

    fun start() {
        val ctx = context ?: return
        context = null
        val intent = Intent(ctx, ImagePreviewActivity::class.java)
            .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGES, ArrayList(imageList))
            .putExtra(ImagePreviewActivity.EXTRA_INDEX, index)
            .putExtra(ImagePreviewActivity.EXTRA_DRAG_CLOSE, enableDragClose)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
    }

    companion object {
        private val instance = ImagePreview()

        @JvmStatic
        fun getInstance() = instance
    }
}
