/*
 * Provides an abstract activity base that builds the screen from a layout ID or view supplied by
 * the subclass, optionally wraps it in a shared toolbar layout, and then calls the initView,
 * initData and setListener hooks in that order. The toolbar helpers fill the title, back arrow and
 * left or right button containers of that wrapper layout, so they only apply when hasToolbar
 * returns true. The activity owns a coroutine scope on the main thread, built on first use, and a
 * list of shown loading dialogs. onDestroy cancels that scope and unregisters the activity from
 * two event buses. Touch dispatch hides the keyboard when a press lands outside the focused text
 * field, and getRequestBody builds form-encoded OkHttp bodies.
 */
package com.ralsanex.app.core.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.eightbitlab.rxbus.Bus
import com.ralsanex.app.core.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xzwzz.raisebook.core.utils.StatusBarUtil

import kotlin.KotlinNullPointerException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.net.URLEncoder

/**
 * Description 基类
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener
{
    // Set in onCreate after the content view is installed; reading it before that throws
    // UninitializedPropertyAccessException.
    lateinit var activity: AppCompatActivity
        protected set
    @JvmName("currentActivity")
    fun getActivity(): AppCompatActivity = activity
    // Holds every dialog shown through dialog(), so dismiss() can close them together.
    private val dialogList = ArrayList<QMUITipDialog>()

    /**
     * 初始化布局 子类必须实现此方法
     */
    protected abstract fun getContentView(): Any? // 可以是Int类型的id，也可以是一个View

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        StatusBarUtil.immersive(this)
        StatusBarUtil.darkMode(this)
        // An Int is treated as a layout resource and inflated without a parent, and a View is used
        // as is. Anything else, including null, fails with ClassCastException.
        var view = when (getContentView())
        {
            is Int -> View.inflate(this, getContentView() as Int, null)
            is View -> getContentView() as View
            else -> throw ClassCastException("setContent() must be Int or View")
        }
        // The wrapper layout_base is a LinearLayout, and the subclass view is appended after its
        // toolbar with match-parent size.
        if (hasToolbar())
        {
            val root = View.inflate(this, R.layout.layout_base, null) as LinearLayout
            root.addView(view, LinearLayout.LayoutParams(
                matchParent, matchParent))
            view = root
        }

        setContentView(view)
        // Must run after setContentView, because initToolbar looks the toolbar up in the installed
        // view hierarchy.
        if (hasToolbar()) initToolbar()

        // The hooks run last, so subclass code in them can find views and read activity.
        activity = this
        initView()
        initData()
        setListener()
    }

    // Every resource lookup resets the configuration to defaults before returning. For example, a
    // user font scale of 1.3 becomes 1.0, so text sizes ignore the system font setting.
    override fun getResources(): Resources
    {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    protected open fun initView()
    {

    }

    protected open fun initData()
    {

    }

    protected open fun setListener()
    {

    }

    // Subclasses return true to get the toolbar wrapper, and every toolbar helper below depends on
    // it.
    protected open fun hasToolbar(): Boolean
    {
        return false
    }

    protected open fun openDispatchTouchEvent(): Boolean
    {
        return false
    }

    /**
     * 添加toolbar按钮
     *
     * @param gravity    Gravity.LEFT or Gravity.RIGHT，分别代表位于toolbar左侧还是右侧
     * @param stringres  用于替代图标显示的文字（如果存在，则优先显示）
     * @param resourceDrawable 资源图片id
     */
    protected fun addToolbarButton(gravity: Int,
                                   stringres: CharSequence = "",
                                   resourceDrawable: Int = -1,
                                   clickListener: View.OnClickListener): View
    {
        // For the default of -1 or any other invalid ID the lookup throws, and the catch falls
        // back to a button without an image, so stringres should be non-empty in that case.
        return run {
            try
            {
                val drawable = ContextCompat.getDrawable(this, resourceDrawable)
                        ?: throw IllegalArgumentException("无效的ID")
                // The icon is sized to 16 by 16 dp before it is placed in the text as an image
                // span.
                drawable.setBounds(0, 0, SizeUtils.dp2px(16f), SizeUtils.dp2px(16f))
                addToolbarButton(gravity, stringres, drawable, clickListener)
            } catch (e: Exception)
            {
                addToolbarButton(gravity, stringres, null, clickListener)
            }
        }


    }

    /**
     * 添加toolbar按钮
     *
     * @param gravity    Gravity.LEFT or Gravity.RIGHT，分别代表位于toolbar左侧还是右侧
     * @param stringres  用于替代图标显示的文字（如果存在，则优先显示）
     * @param drawable   图标，有文字则文字优先，如果此项为null，必须有文字
     * @param clickListener 点击事件
     */
    protected open fun addToolbarButton(gravity: Int,
                                        stringres: CharSequence = "",
                                        drawable: Drawable?,
                                        clickListener: View.OnClickListener): View
    {
        val tv = TextView(this)

        if (drawable != null) tv.text = SpanUtils().appendImage(drawable).create()//设置图片格式
        // A non-empty label replaces the image span set just above, so text wins when both are
        // given.
        if ("".length<stringres.length)
        {
            tv.text = stringres
            tv.setPadding(0, 0, 0, 0)
        }
        tv.gravity = Gravity.CENTER
        try
        {
            val outValue = TypedValue()
            // Uses the borderless selectable background on API 21 and above and the bordered one
            // below; if resolving it fails, the button keeps no background.
            val attr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                android.R.attr.selectableItemBackgroundBorderless
            else
                android.R.attr.selectableItemBackground
            theme.resolveAttribute(attr, outValue, true)
            val attribute = intArrayOf(attr)
            val typeArray = theme.obtainStyledAttributes(outValue.resourceId, attribute)
            tv.background = typeArray.getDrawable(0)
        } catch (e: Exception)
        {
            e.printStackTrace()
        }

        tv.setOnClickListener(clickListener)

        val params: LinearLayout.LayoutParams
        // Text buttons take their natural width and the full toolbar height, while icon buttons
        // get a fixed 48 by 48 dp square.
        if ("".length<stringres.length)
            params = LinearLayout.LayoutParams(wrapContent,
                matchParent)
        else
            params = LinearLayout.LayoutParams(SizeUtils.dp2px(48f),
                SizeUtils.dp2px(48f))

        // Any gravity other than LEFT or RIGHT leaves the view unattached, though it is still
        // returned with its listener set.
        when (gravity)
        {
            Gravity.LEFT  -> findViewById<LinearLayout>(R.id.mLeftToolbar).addView(tv, params)
            Gravity.RIGHT -> findViewById<LinearLayout>(R.id.mRightToolbar).addView(tv, params)
            else          ->
            {
            }
        }

        return tv
    }

    protected fun setToolbar(title: String,
                             needBack: Boolean = false,
                             icon: Int = 0)
    {
        // Does nothing when the activity has no toolbar wrapper.
        if (!hasToolbar()) return
        val leftView = findViewById<ImageView>(R.id.left_image)
        val titleView = findViewById<TextView>(R.id.toolbar_title)
        if (titleView == null)
        {
            KotlinNullPointerException("cannot find titleView from this decorView,you should add R.layout.base_toolbar to this xml").printStackTrace()
        } else
        {
            titleView?.text = title
        }
        // With needBack, the left image shows the given icon, or black_back when icon is 0, and a
        // tap finishes the activity. Otherwise the image is removed from the layout.
        if (needBack)
        {
            leftView.visibility = View.VISIBLE
            if (icon != 0)
            {
                leftView.setImageResource(icon)
            } else
                leftView.setImageResource(R.mipmap.black_back)
            leftView.setOnClickListener { finish() }
        } else
        {
            leftView.visibility = View.GONE
        }
    }

    protected fun getToolbarRight(): ImageView
    {
        return findViewById<ImageView>(R.id.iv_right)
    }

    protected fun getToolbarRightTv(): TextView
    {
        return findViewById<TextView>(R.id.tv_right)
    }
    @get:JvmName("toolbarRightTv")
    protected val toolbarRightTv get() = getToolbarRightTv()

    protected fun getToolbar(): Toolbar
    {
        return findViewById<Toolbar>(R.id.toolbar)
    }

    private fun initToolbar()
    {
        if (findViewById<Toolbar>(R.id.toolbar) != null)
        {
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            // Empties the toolbar's own title; setToolbar writes titles into the separate
            // toolbar_title view.
            toolbar.setTitle("")
            try
            {
                setSupportActionBar(toolbar) //替换默认ActionBar
            } catch (e: IllegalAccessException)
            {
                throw IllegalStateException("you should use the theme that extend NoActionBar or use Window.FEATURE_NO_TITLE before setContent()")
            }

            StatusBarUtil.setPaddingSmart(this, toolbar)
        }
    }

    override fun onClick(v: View)
    {
        processClick(v)
    }

    override fun onBackPressed()
    {
        // Back presses are ignored entirely while the soft keyboard is visible.
        if (!KeyboardUtils.isSoftInputVisible(this))
        {   //输入法显示时不处理返回键
            super.onBackPressed()
        }
    }

    private var mScope: CoroutineScope? = null
    @get:JvmName("scope")
    protected val scope get() = getScope()
    // Built on first use with the main dispatcher and a SupervisorJob, so a failing child
    // coroutine does not cancel its siblings. onDestroy cancels the scope.
    fun getScope(): CoroutineScope
    {
        if (mScope == null)
        {
            mScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        }
        return mScope!!
    }

    protected open fun processClick(v: View)
    {

    }

    /**
     * 销毁
     */
    override fun onDestroy()
    {
        // Unregistering from both event buses, hiding the keyboard and cancelling the scope all
        // happen before the superclass teardown.
        Bus.unregister(this)
        EventBus.getDefault().unregister(this)
        if (KeyboardUtils.isSoftInputVisible(this))
            KeyboardUtils.hideSoftInput(this@BaseActivity)
        if (mScope != null && mScope!!.isActive)
        {//协程取消
            mScope!!.cancel()
        }
        super.onDestroy()
    }

    /**
     * 点击空白处隐藏软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean
    {
        // Only a press-down checks the focused field, and the press still goes through the normal
        // activity dispatch.
        if (ev.action == MotionEvent.ACTION_DOWN)
        {
            val v = currentFocus
            if (isShouldHideInput(v, ev))
            {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        // Other events go to the window's views first, and reach onTouchEvent only if none of them
        // consumed the event.
        if (window.superDispatchTouchEvent(ev))
        {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * 判断是否需要隐藏键盘（点击位置在输入框外）
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean
    {
        // Only a focused EditText counts. For example, a field at window position (100, 200) with
        // size 300 by 80 spans x 100 to 400 and y 200 to 280, so a touch at (50, 240) returns
        // true. The bounds are strict, so a touch exactly on an edge also counts as outside.
        if (v != null && v is EditText)
        {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * 加载框
     */
    open fun getDialog(tips: String = "加载中"): QMUITipDialog
    {
        // Builds a loading tip without showing it or adding it to dialogList, so the caller must
        // show and dismiss it.
        val tipDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(tips)
            .create()
        tipDialog.setOnDismissListener {
            it.dismiss()
        }
        return tipDialog
    }

    open fun dialog(tips: String = "加载中"): QMUITipDialog
    {
        val tipDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(tips)
            .create()
        tipDialog.setOnDismissListener {
            it.dismiss()
        }
        // Shows the loading tip at once and records it so dismiss() can close it.
        tipDialog.show()
        dialogList.add(tipDialog)
        return tipDialog
    }

    open fun dismiss()
    {

        // Closes every dialog shown by dialog(); the entries remain in dialogList afterwards.
        dialogList.forEach {
            it.dismiss()
        }
    }
    fun gone(vararg views: View?)
    {

        // Null entries are skipped, and a call with no views does nothing.
        if (views.isNotEmpty())
        {
            for (view in views)
            {
                view?.visibility = View.GONE
            }
        }
    }

    fun visible(vararg views: View?)
    {

        if (views.isNotEmpty())
        {
            for (view in views)
            {
                view?.visibility = View.VISIBLE
            }
        }
    }

    // The extension forms pass a single view through the vararg versions.
    fun View.gone() = gone(this)

    fun View.visible() = visible(this)

    fun invisible(vararg views: View?)
    {

        if (views.isNotEmpty())
        {
            for (view in views)
            {
                view?.visibility = View.INVISIBLE
            }
        }
    }

    // For example, {a=1, b=null} gives "a=1&b=null", each name and value percent-encoded. The pair
    // order follows HashMap iteration, so it is not fixed. A null value is written as the text
    // null, and an empty map gives an empty body.
    fun getRequestBody(hashMap: HashMap<String, Any?>): RequestBody
    {
        var formBody = ""
        val data = StringBuffer()
        if (hashMap.size > 0)
        {
            for ((key, value) in hashMap)
            {
                data.append(URLEncoder.encode(key, "UTF-8"))
                data.append("=")
                data.append(URLEncoder.encode(value.toString(), "UTF-8"))
                data.append("&")
            }
            // Drops the ampersand appended after the last pair.
            formBody = data.substring(0, data.length - 1)
        }
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), formBody)
    }

}
