// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: configures and starts the image
// picker (ui.MatisseActivity) and reads the paths it returns.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.ui.MatisseActivity

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(activity, mimeTypes)

    companion object {
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"

        @JvmStatic
        fun from(activity: Activity) = Matisse(activity)

        /** The picked file paths, in the order picked; empty when there are none. */
        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> =
            data?.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}

/** The settings the picker Activity reads; the picker runs in this process. */
class SelectionSpec(val mimeTypes: Set<MimeType>) {
    var maxSelectable = 1
    var gridExpectedSize = 0
    var themeId = 0
    var thumbnailScale = 0.5f
    var imageEngine: ImageEngine = GlideEngine()
    var capture = false
    var captureStrategy: CaptureStrategy? = null

    companion object {
        var current = SelectionSpec(MimeType.ofImage())
    }
}

class SelectionCreator internal constructor(private val activity: Activity, mimeTypes: Set<MimeType>) {
    private val spec = SelectionSpec(mimeTypes)

    fun maxSelectable(max: Int) = apply { spec.maxSelectable = max }

    /** Wanted cell width in px; the grid gets as many columns as fit the screen. */
    fun gridExpectedSize(size: Int) = apply { spec.gridExpectedSize = size }

    fun theme(themeId: Int) = apply { spec.themeId = themeId }

    /** Thumbnail size as a share of the cell size. */
    fun thumbnailScale(scale: Float) = apply { spec.thumbnailScale = scale }

    fun imageEngine(engine: ImageEngine) = apply { spec.imageEngine = engine }

    fun capture(enable: Boolean) = apply { spec.capture = enable }

    fun captureStrategy(strategy: CaptureStrategy) = apply { spec.captureStrategy = strategy }

    fun forResult(requestCode: Int) {
        SelectionSpec.current = spec
        activity.startActivityForResult(Intent(activity, MatisseActivity::class.java), requestCode)
    }
}
