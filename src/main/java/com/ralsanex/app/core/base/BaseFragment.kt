/*
 * Base fragment that inflates a subclass layout, optionally inside a shared toolbar wrapper, and
 * runs a one-time data load through initPrepare. initPrepare is called from onViewCreated
 * (non-lazy only), onActivityCreated and the first onResume (lazy only). The first call only sets
 * isPrepared, and the next one runs initData and then setListener. Later resumes go to
 * onUserVisible. A main-thread coroutine scope is created on demand, and onDestroy cancels it and
 * drops the Bus registration.
 */
package com.ralsanex.app.core.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.eightbitlab.rxbus.Bus
import com.ralsanex.app.core.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xzwzz.raisebook.core.utils.StatusBarUtil
import kotlin.KotlinNullPointerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive

/**
 * Description : base fragment,lazy loading,
 */
abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context // 上下文
        protected set
    private val isFirstResume = true // 是否第一次开启
    /**
     * Subclasses return false to load in onActivityCreated instead of waiting for the first
     * onResume.
     */
    protected open var isLazy = true // 是否懒加载数据 默认是

    /**
     * Boolean variable whether it is initialized
     */
    protected var isPrepared = false

    /**
     * Holds either the inflated layout itself or the layout_base wrapper around it. initToolbar,
     * setToolbar, setLeftLogo and getToolbarRightTv all search this view, so onCreateView must set
     * it before they run.
     */
    protected lateinit var rootView: View

    /**
     * 可以被子类重写的方法，使用注解，便于检测
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var v: View = inflater.inflate(getLayoutId(), container, false)
        if (hasToolbar()) {
            // The wrapper is inflated without a parent, and the subclass layout is appended after
            // the wrapper's own children, filling the width and height.
            val root = inflater.inflate(R.layout.layout_base, null) as LinearLayout
            val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
            )
            root.addView(v, params)
            v = root
        }

        rootView = v
        return rootView
    }

    private var mScope: CoroutineScope? = null
    @get:JvmName("scope")
    protected val scope get() = getScope()

    override fun onDestroy() {
        Bus.unregister(this)
        // Cancelling the scope's job also cancels every coroutine launched in it. Scopes from
        // getScope carry a SupervisorJob, so the job lookup finds one for them.
        mScope?.run {
            if (isActive) {
                coroutineContext[Job]?.cancel()
                    ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $this")
            }
        }
        super.onDestroy()
    }

    private fun initToolbar() {
        val mToolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        mToolbar?.run {
            // The toolbar's built-in title is cleared because setToolbar writes the text into the
            // separate toolbar_title view.
            title = ""
            StatusBarUtil.setPaddingSmart(
                this@BaseFragment.mContext,
                this@BaseFragment.rootView.findViewById<View>(R.id.toolbar)
            )
        }
    }

    protected open fun hasToolbar(): Boolean {
        return false
    }

    /**
     * Does nothing without a toolbar. A missing title view only prints a stack trace. Icon 0
     * selects the default back image, and clicks on it go to this fragment's onBackPressed hook.
     */
    protected fun setToolbar(title: String, needBack: Boolean = false, @DrawableRes icon: Int = 0) {
        if (!hasToolbar()) return
        val titleView = rootView.findViewById<TextView>(R.id.toolbar_title)
        if (titleView == null) {
            KotlinNullPointerException("cannot find titleView from this decorView,you should add R.layout.base_toolbar to this xml").printStackTrace()
        } else {
            titleView.text = title
        }
        val leftView = rootView.findViewById<ImageView>(R.id.left_image)
        if (needBack) {
            leftView.visibility = View.VISIBLE
            if (icon != 0) {
                leftView.setImageResource(icon)
            } else {
                leftView.setImageResource(R.mipmap.ic_back)
            }
            leftView.setOnClickListener { onBackPressed() }
        } else {
            leftView.visibility = View.GONE
        }
    }

    protected fun setLeftLogo() {
        if (!hasToolbar()) return
        val leftLogo = rootView.findViewById<ImageView>(R.id.left_logo)
        leftLogo.visibility = View.VISIBLE
    }

    protected fun getToolbarRightTv(): TextView {
        return rootView.findViewById<View>(R.id.tv_right) as TextView
    }

    protected open fun onBackPressed() {

    }

    /**
     * 在这里实现Fragment数据的缓加载
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPrepare()
    }

    /**
     * 可以被子类重写的方法，使用注解，便于检测
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (hasToolbar()) {
            initToolbar()
        }
        initView()
        if (!isLazy) {
            initPrepare()
        }
    }

    open fun onBackDown(): Boolean {
        return false
    }

    /**
     * Use when you need to write to set the listener you
     */
    protected open fun setListener() {

    }

    private fun onFirstUserInvisible() {

    }

    /**
     * The fragment visible operation, load data, push data, receive data for data processing nuclear
     */
    private fun onFirstUserVisible() {
        // Runs on the second initPrepare call, so listeners are attached only after initData has
        // been called.
        initData()
        setListener()
    }


    protected open fun onUserInVisible() {

    }

    /**
     * and then visible
     */
    protected open fun onUserVisible() {

    }

    private var isFirstVisible = true
    private var isFirstInvisible = true

    override fun onResume() {
        super.onResume()
        // 第一次进来 是可见的 然后 加载数据 ,这个方法内的代码 必执行
        if (isFirstVisible) {
            // For a lazy fragment the first resume is the second initPrepare call after
            // onActivityCreated, so initData and setListener run here, with the view already in
            // place; a non-lazy one has had both calls already. Later resumes only call
            // onUserVisible.
            isFirstVisible = false
            if (isLazy) initPrepare()
            return
        }
        // 初始化后面每次可见的时候 就会返回这个方法 ,此时不会与initPrepare同时执行
        // 方便了使用 , 可见的时候 更新一些实时的数据
        onUserVisible()
    }

    /**
     * 判断是否可以加载数据，通过这个方法判断
     */
    @Synchronized
    private fun initPrepare() {
        // The first call only sets the flag, and each later call runs onFirstUserVisible.
        // @Synchronized covers both the check and the update.
        if (isPrepared) {
            onFirstUserVisible()
        } else {
            isPrepared = true
        }
    }

    protected open fun initView() {}

    protected open fun initData() {}

    protected fun getScope(): CoroutineScope {
        if (mScope == null) {
            // The Main dispatcher runs coroutine bodies on the UI thread by default. SupervisorJob
            // keeps one failing child from cancelling its siblings.
            mScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        }
        return mScope!!
    }

    fun gone(vararg views: View?) {
        // Null entries are skipped and an empty call does nothing. visible and invisible follow
        // the same rule.
        if (views.isNotEmpty()) for (v in views) {
            v?.visibility = View.GONE
        }
    }

    fun visible(vararg views: View?) {
        if (views.isNotEmpty()) for (v in views) {
            v?.visibility = View.VISIBLE
        }
    }

    /**
     * This extension form passes the single view to the vararg version.
     */
    fun View.gone() = gone(this)

    fun View.visible() = visible(this)

    fun invisible(vararg views: View?) {
        if (views.isNotEmpty()) for (v in views) {
            v?.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows the loading dialog at once and returns it, so the caller must dismiss it. tips
     * defaults to the loading text.
     */
    fun dialog(tips: String = "加载中"): QMUITipDialog {
        val tipDialog = QMUITipDialog.Builder(activity)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(tips)
            .create()
        tipDialog.show()
        return tipDialog
    }

}
