/*
 * Shows a remote document inside this activity. start() passes a url and a fileName as extras, and
 * initView checks them. On a background thread it checks whether a complete local copy already
 * exists in the app's external "pdf" directory; if so it renders that copy, otherwise it starts a
 * download on the UI thread. The download listener shows the loading dialog, renders the file when
 * it finishes, or toasts and closes the activity on error. onDestroy dismisses the dialog, stops
 * and removes the reader view, and pauses the download by its task id.
 */
package com.ralsanex.app.main.activity.house

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.uiThread
import com.ralsanex.app.core.utils.XDownloadListener
import com.ralsanex.app.core.utils.XDownloadManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ycbjie.webviewlib.FileReaderView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.matchParent
import java.io.File

class PDFViewActivity : BaseActivity() {

    /**
     * pdf在线查看
     */
    companion object {
        /**
         * The extras are read back lazily by the keys "url" and "fileName", so these keys must
         * match the lazy properties below.
         */
        fun start(context: Context, url: String, fileName: String) {
            val intent = Intent(context, PDFViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("fileName", fileName)
            context.startActivity(intent)
        }
    }

    private val fileName by lazy { intent.getStringExtra("fileName") }
    private val url by lazy { intent.getStringExtra("url") }
    /**
     * Holds the id returned by start_download; it stays 0 when a complete local copy was found,
     * and onDestroy passes it to pause_single.
     */
    var singleTaskId = 0
    private val mDialog: QMUITipDialog by lazy { getDialog("加载中") }
    /**
     * This container is the content view; loadFile adds the reader layout to it and releaseView
     * empties it.
     */
    private val rootView by lazy {
        FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
        }
    }

    override fun getContentView(): Any = rootView
    override fun hasToolbar(): Boolean = true

    override fun initView() {
        setToolbar("在线合同", true)

        if (url.isNullOrEmpty()) {
            LogUtils.e("url is null")
            finish()
            return
        }

        if (!isDocument(url)) {
            LogUtils.e("不支持的文件类型")
            finish()
            return
        }

        // The local name always ends in ".pdf" whatever the url's extension, e.g. fileName "A"
        // gives ".../pdf/A.pdf"; a null fileName becomes "null.pdf" through the string template.
        val savePath = getExternalFilesDir("pdf")!!.absolutePath + "/$fileName.pdf"
        val saveFile = File(savePath)

        doAsync {
            // isComplete runs on the doAsync worker thread, while the download is started inside
            // uiThread.
            if (XDownloadManager.getInstance().isComplete(url, saveFile.absolutePath)) {
                loadFile(saveFile.absolutePath)
            } else {
                uiThread {
                    singleTaskId = XDownloadManager.getInstance().start_download(url, saveFile.absolutePath, object : XDownloadListener() {
                        override fun started(task: BaseDownloadTask) {
                            LogUtils.d("${task.id}开始下载")
                            try {
                                if (!mDialog.isShowing) {
                                    mDialog.show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun downloaded(task: BaseDownloadTask) {
                            loadFile(task.targetFilePath)
                            LogUtils.d("下载完成")
                        }

                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            ToastUtils.showShort("文件加载错误")
                            finish()
                            LogUtils.d("error taskId:${task.id},e:${e.localizedMessage}")
                        }
                    })
                }
            }
        }
    }

    /**
     * Some checks use endsWith and others use contains, so "ppt" and "pdf" match anywhere in the
     * url, e.g. a url with a "/pdf/" path segment passes.
     */
    private fun isDocument(filePath: String?): Boolean {
        filePath ?: return false
        return filePath.endsWith("xlsx")
                || filePath.endsWith("xls")
                || filePath.endsWith("doc")
                || filePath.endsWith("docx")
                || filePath.contains("ppt")
                || filePath.contains("pptx")
                || filePath.endsWith("txt")
                || filePath.endsWith("attach")
                || filePath.contains("pdf")
    }

    /**
     * Every call inflates a new reader layout and adds it to rootView; the UI work is wrapped in
     * uiThread so both the worker-thread branch and the listener can call this.
     */
    private fun loadFile(filePath: String) {
        val pdfFile = File(filePath)
        uiThread {
            val view = View.inflate(this, R.layout.activity_pdf_tencent_tbs, null)
            val documentReaderView = view.findViewById<FileReaderView>(R.id.documentReaderView)
            rootView.addView(view)

            documentReaderView.show(pdfFile.absolutePath)

            if (mDialog.isShowing) {
                mDialog.dismiss()
            }
        }
    }

    /**
     * Looks up the reader by id inside rootView, stops it only if one was added, and then removes
     * every child.
     */
    private fun releaseView() {
        val view = rootView.findViewById<FileReaderView>(R.id.documentReaderView)
        view?.let {
            it.stop()
        }
        rootView.removeAllViews()
    }

    override fun onDestroy() {
        mDialog.dismiss()
        releaseView()
        XDownloadManager.getInstance().pause_single(singleTaskId)
        super.onDestroy()
    }
}
