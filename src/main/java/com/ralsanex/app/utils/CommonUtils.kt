/*
 * Static helpers shared across screens, all reached through the companion object without creating
 * an instance. They cover a one-minute countdown on a verification-code button, version lookup,
 * duration formatting, image picking gated by runtime permissions, QMUI sheets and dialogs,
 * clipboard copy, multipart uploads, image preview and comma-joining of upload results. No state
 * is kept here. The upload helpers read Initial.TOKEN and the base_url string resource on every
 * call, and savePath reads AppContext.context. getFileMap builds the map that uploadMulImage
 * expects, and getPics or getPicsUrl turn the parsed upload reply into comma strings.
 */
package com.ralsanex.app.utils

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cc.shinichi.library.ImagePreview
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.hzh.fast.permission.FastPermission
import com.hzh.fast.permission.callback.PermissionCallback
import com.ralsanex.app.AppContext
import com.ralsanex.app.R
import com.ralsanex.app.core.extension.getStringRes
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.UploadMulFileBean
import com.ralsanex.app.core.Initial
import com.ralsanex.app.main.adapter.ChooseImageAdapter
import com.ralsanex.app.widget.MyDatePickerDialog
import com.ralsanex.app.widget.Popup
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.io.File
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Formatter

/**
 * Only a holder for the companion object; nothing reads or sets instance state.
 */
class CommonUtils {

    companion object {

        /**
         * Disables the view and greys its text, then counts down 60 seconds with a label update
         * about once per second. Only a WeakReference is used inside the timer, so the timer does
         * not keep a closed screen's view alive.
         */
        fun startTimer(textView: TextView, tips: String) {
            val tvVerifyCode = WeakReference(textView)
            //防止重复点击，避免数字出现负数
            tvVerifyCode.get()!!.isEnabled = false
            // Uses the strong parameter directly, because the reference was just checked and
            // cannot be cleared between these two lines.
            textView.setTextColor(Color.parseColor("#666F83"))
            // Each tick is 990 ms, slightly under one second, so the ticks fall just before
            // whole-second boundaries and the label should not skip a number.
            object : CountDownTimer(60000, 990) {
                override fun onTick(millisUntilFinished: Long) {
                    //为空代表用户退出该页面，取消定时器
                    if (tvVerifyCode.get() == null) {
                        // Once the view has been collected, the countdown stops instead of running
                        // on for the rest of the minute.
                        cancel()
                    } else {
                        // The +15 rounds values just under a whole second up to that second. For
                        // example, 59985 ms gives 60000 / 1000 = 60 and the label shows "60s…",
                        // and 58990 gives 59.
                        tvVerifyCode.get()!!.text = ((millisUntilFinished + 15) / 1000).toString() + "s后重新获取"

                    }

                }

                override fun onFinish() {
                    // Runs when the full 60 seconds have passed. The view is enabled again only if
                    // it still exists, which allows a new request.
                    if (tvVerifyCode.get() == null) {
                        cancel()
                    } else {
                        //结束的时候重新设置控件的相关属性
                        tvVerifyCode.get()!!.isEnabled = true
                        tvVerifyCode.get()!!.text = tips
                        tvVerifyCode.get()!!.setTextColor(Color.parseColor("#358DFF"))
                    }
                }
            }.start()

        }


        /**
         * 版本号
         */
        fun getVersionCode(context: Context): String {
            // Returns the versionName, not the numeric version code.
            val pm = context.packageManager
            try {
                val pi = pm.getPackageInfo(context.packageName, 0)

                return pi.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // Falls back to "1.0" when the app's own package cannot be found.
                return "1.0"
            }

        }

        /**
         * 解析时间
         */
        fun stringForTime(timeMs: Long): String {
            // Example: 3725000 ms gives 3725 s, so seconds 5, minutes 2 and hours 1, which formats
            // as "01:02:05". Hours do not wrap at 24, so 90000000 ms gives "25:00:00".
            val totalSeconds = timeMs / 1000
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60 % 60
            val hours = totalSeconds / 3600
            return Formatter().format("%02d:%02d:%02d", hours, minutes, seconds).toString()
        }

        /**
         * 选择图片
         *
         * @param activity
         * @param request_code 请求code
         * @param num         最大数量，默认9
         * @param capture     是否允许相机，默认可以
         */
        fun choosePic(activity: FragmentActivity, request_code: Int, num: Int = 9, capture: Boolean = true) {
            // Matisse opens only after both CAMERA and WRITE_EXTERNAL_STORAGE are granted. The
            // selection returns to the activity's onActivityResult under request_code.
            FastPermission.request(
                    activity,
                    object : PermissionCallback {
                        override fun onGranted() {
                            Matisse.from(activity)
                                    .choose(MimeType.ofImage())
                                    .maxSelectable(num)
                                    .gridExpectedSize(
                                            activity.resources
                                                    .getDimensionPixelSize(R.dimen.grid_expected_size)
                                    )
                                    .theme(R.style.Matisse_Dracula)
                                    .thumbnailScale(0.85f)
                                    .imageEngine(GlideEngine())
                                    .capture(capture)
                                    .captureStrategy(
                                            CaptureStrategy(
                                                    true,
                                                    activity.applicationContext.packageName + ".fileprovider",
                                                    activity.applicationContext.packageName
                                            )
                                    )
                                    .forResult(request_code)
                        }

                        // If any permission is refused, only a toast is shown and no picker opens.
                        override fun onDenied(permissions: MutableList<String>?) {
                            ToastUtils.showShort("请赋予权限")
                        }
                    },
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE

            )
        }

        /**
         * The listener receives the tapped position, which lines up with the order of values. When
         * withIcon is true, icon must be a real drawable resource, and that same drawable is put
         * on every item.
         */
        fun showBottomSheet(context: Context, title: String, values: ArrayList<String>, listener: QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener,
                            center: Boolean = true, withIcon: Boolean = false, icon: Int = -1) {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            builder.setGravityCenter(center)
                    .setTitle(title)
                    .setAddCancelBtn(true)
                    .setAllowDrag(true)
                    .setOnSheetItemClickListener(listener)
            values.forEach {
                if (withIcon)
                    builder.addItem(ContextCompat.getDrawable(context, icon), it)
                else
                    builder.addItem(it)
            }
            builder.build().show()
        }

        /**
         * Shows each TypeBean.Type by its label. The caller maps the position passed to the
         * listener back into values to get the chosen entry.
         */
        fun showBottomDictSheet(context: Context, title: String, values: ArrayList<TypeBean.Type>, listener: QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener,
                                center: Boolean = true, withIcon: Boolean = false, icon: Int = -1) {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            builder.setGravityCenter(center)
                    .setTitle(title)
                    .setAddCancelBtn(true)
                    .setAllowDrag(true)
                    .setOnSheetItemClickListener(listener)
            values.forEach {
                if (withIcon)
                    builder.addItem(ContextCompat.getDrawable(context, icon), it.label)
                else
                    builder.addItem(it.label)
            }
            builder.build().show()
        }

        /**
         * 复制
         */
        fun copy(context: Context, text: String) {
            // If the clipboard service is not returned, nothing is copied and no error is raised.
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val mClipData = ClipData.newPlainText("", text)
            cm?.setPrimaryClip(mClipData)
        }

        /**
         * 上传图片
         */
        fun uploadImage(file: File, callback: StringCallback) {
            // Multipart POST that sends the token as read now. The part is always named by the
            // current millisecond plus ".jpg", whatever the file's real name, and the callback
            // receives the raw response string.
            OkHttpUtils.post()
                    .addHeader("client", "androidLj")
                    .addHeader("rtoken", Initial.TOKEN)
                    .addFile("file", String.format("%d.jpg", System.currentTimeMillis()), file)
                    .url(getStringRes(R.string.base_url) + "api/anyu/app/sysFile/uploadFile")
                    .build()
                    .execute(callback)
        }

        /**
         * 上传图片
         */
        fun uploadMulImage(files: Map<String, File>, callback: StringCallback) {
            // Each map key is sent as that part's file name. getFileMap supplies keys taken from
            // File.name.
            OkHttpUtils.post()
                    .addHeader("client", "androidLj")
                    .addHeader("rtoken", Initial.TOKEN)
                    .files("files", files)
                    .url(getStringRes(R.string.base_url) + "api/anyu/app/sysFile/uploadFiles")
                    .build()
                    .execute(callback)
        }


        /**
         * 显示大图
         */
        fun showBigImage(context: Context, list: List<String>) {
            // Preview always opens at the first image of the list, with the download button hidden
            // and drag-to-close enabled.
            ImagePreview.getInstance()
                    .setContext(context)
                    .setIndex(0)
                    .setImageList(list)
                    .setShowDownButton(false)
                    .setEnableDragClose(true)
                    .start()
        }

        /**
         * 临时文件保存文件,路径
         */
        fun savePath(fileName: String): String {
            // Only builds the path string and creates no file. For example, "abc" becomes
            // "<filesDir>/abc.jpg".
            LogUtils.e("文件存储路径：${AppContext.context.filesDir.absolutePath + "/$fileName" + ".jpg"}")

            // Rebuilds the same string that was logged on the line above.
            return AppContext.context.filesDir.absolutePath + "/$fileName" + ".jpg"

        }

        /**
         * 返回id集合
         */
        fun getPics(filesBean: UploadMulFileBean): String {
            // Joins the ids with commas and leaves no trailing comma: ids 3 and 7 give "3,7", and
            // empty data gives "".
            var temp: String = ""

            filesBean.data.forEachIndexed { index, data ->
                temp += if (index == filesBean.data.size - 1) {
                    data.id
                } else {
                    "${data.id},"
                }
            }
            return temp
        }

        /**
         * 返回路径集合
         */
        fun getPicsUrl(filesBean: UploadMulFileBean): String {
            // Same joining as getPics, but using each entry's path.
            var temp: String = ""

            filesBean.data.forEachIndexed { index, data ->
                temp += if (index == filesBean.data.size - 1) {
                    data.path
                } else {
                    "${data.path},"
                }
            }
            return temp
        }

        /**
         * 数字转字符
         */
        fun getIntStrs(list: ArrayList<Int>): String {

            // Example: [1, 2, 3] becomes "1,2,3". An empty list returns "".
            var temp: String = ""
            list.forEachIndexed { index, data ->
                temp += if (index == list.size - 1) {
                    data.toString()
                } else {
                    "${data},"
                }
            }
            return temp
        }

        /**
         * 字符串以逗号拼接
         */
        fun getStringStrs(list: ArrayList<String>): String {

            // Items are added unchanged, so any commas inside an item cannot be told apart from
            // separators.
            var temp: String = ""
            list.forEachIndexed { index, data ->
                temp += if (index == list.size - 1) {
                    data
                } else {
                    "${data},"
                }
            }
            return temp
        }

        /**
         * Treats each adapter entry as a file path. Two paths with the same file name in different
         * folders collapse to one key, and the later one wins.
         */
        fun getFileMap(adapter: ChooseImageAdapter): Map<String, File> {
            val map = HashMap<String, File>()

            adapter.mData.forEach {
                val file = File(it)
                map.put(file.name, file)
            }
            return map
        }

        fun showDateDialog(context: Context, listener: MyDatePickerDialog.OnDateSetListener, minDate: String = "") {

            // The dialog starts on today's date.
            val mCalendar = Calendar.getInstance()
            val mDobDialog: MyDatePickerDialog = MyDatePickerDialog(
                    context,
                    listener,
                    mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)

            )
            // minDate is empty by default, which means no lower limit is set.
            if (!TextUtils.isEmpty(minDate)) {
                val datePickerStart = mDobDialog.getDatePickerStart()
                // minDate is read as a date followed by " 00:00:00", and one day is added. The
                // earliest date that can be picked is therefore the day after minDate, not minDate
                // itself.
                datePickerStart.setMinDate(TimeUtils.string2Millis("$minDate 00:00:00") + 24 * 60 * 60 * 1000)
            }
            mDobDialog.show()

        }

        /**
         * 拨打电话
         */
        fun takePhone(context: Context, phone: String) {
            // Asks for confirmation before leaving the app. Cancel only closes the dialog.
            QMUIDialog.MessageDialogBuilder(context)
                    .setTitle("温馨提示")
                    .setMessage("请确认是否拨打电话\n${phone}")
                    .addAction("取消") { dialog, index ->
                        dialog.dismiss()
                    }
                    .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                        dialog.dismiss()
                        // ACTION_DIAL only fills the number into the dialer, and the user still
                        // has to place the call.
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                        context.startActivity(intent)
                    }
                    .create().show()
        }

        /**
         * Configures the popup but does not show it; the caller shows it. The arrow size and
         * corner radius are both set to zero.
         */
        fun getPopups(context: Context, view: View, layer: View): Popup {

            val popup = Popup(context, layer)
            popup.preferredDirection(1)
                    .arrowSize(0, 0)
                    .radius(QMUIDisplayHelper.dp2px(context, 0))
                    .view(view)
            return popup
        }


        /**
         * 加载进度条
         */
        fun dialog(context: Context, tips: String = "加载中", show: Boolean = false): QMUITipDialog {
            // Builds a loading tip with the given text. It is shown right away only when show is
            // true, and it is returned so the caller can show and dismiss it.
            val dialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(tips)
                    .create()
            dialog.setOnDismissListener { it.dismiss() }

            // Back presses do not close it, so the caller must dismiss it once the work finishes.
            dialog.setCancelable(false)
            if (show)
                dialog.show()
            return dialog
        }
    }


}
