// A plain stand-in for the document viewer View.
package com.ycbjie.webviewlib

import android.content.Context
import android.text.format.Formatter
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.DataInputStream
import java.io.File

/**
 * Shows a document as text: its name and size, followed by its content when the file is plain
 * text (not a PDF, no NUL byte in its first 4 KB; at most 64 KB is shown).
 */
class FileReaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textView = TextView(context)

    init {
        val padding = (16 * resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        addView(ScrollView(context).apply { addView(textView) })
    }

    fun show(path: String) {
        val file = File(path)
        if (!file.isFile) {
            textView.text = "文件不存在：${file.name}"
            return
        }
        val header = "${file.name}\n${Formatter.formatFileSize(context, file.length())}"
        val head = ByteArray(minOf(file.length(), MAX_TEXT.toLong()).toInt())
        DataInputStream(file.inputStream()).use { it.readFully(head) }
        val isText = head.take(4096).none { it == 0.toByte() } && !String(head, Charsets.ISO_8859_1).startsWith("%PDF")
        textView.text = if (isText && head.isNotEmpty()) "$header\n\n${String(head, Charsets.UTF_8)}" else header
    }

    fun stop() {
        textView.text = ""
    }

    private companion object {
        const val MAX_TEXT = 64 * 1024
    }
}
