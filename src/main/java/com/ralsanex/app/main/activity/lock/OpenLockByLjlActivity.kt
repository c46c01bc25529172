/*
 * Shows the shared lock-opening layout for a lock addressed by mac, with the house name and house
 * id taken from extras set by start. A missing or empty mac closes the screen. Otherwise the pager
 * is tied to the tab strip and gets two pages: a Bluetooth page built from the mac and an NB page
 * built from the house name and id. The page-change listener moves the highlight between the two
 * indicator views.
 */
package com.ralsanex.app.main.activity.lock

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.base.CommonPagerAdapter
import com.ralsanex.app.main.fragment.OpenByLjlBluetoothFragment
import com.ralsanex.app.main.fragment.OpenByLjlNbFragment

/**
 * Reuses the OpenLockActivity layout. Its two tabs, Bluetooth by mac and NB by house, are
 * added synchronously in initView, so no network step gates them.
 */
class OpenLockByLjlActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    companion object {
        /**
         * 跳转到开锁界面
         * @param houseName 房源名称
         * @param houseId 房源id
         * @param mac mac地址
         */
        fun start(context: Context, houseName: String, houseId: String, mac: String) {
            // These extra keys must match the ones the lazy fields read below.
            val intent = Intent(context, OpenLockByLjlActivity::class.java)
            with(intent) {
                putExtra("houseName", houseName)
                putExtra("houseId", houseId)
                putExtra("mac", mac)
            }
            context.startActivity(intent)
        }
    }

    private val mac by lazy {
        // The "" default lets the TextUtils.isEmpty check in initView catch a missing mac as well
        // as an empty one.
        intent.getStringExtra("mac") ?: ""
    }
    private val houseName by lazy {
        intent.getStringExtra("houseName")
    }
    /**
     * houseName and houseId have no default and are passed to the NB page exactly as read.
     */
    private val houseId by lazy {
        intent.getStringExtra("houseId")
    }

    private val mAdapter by lazy {
        CommonPagerAdapter(supportFragmentManager)
    }


    override fun getContentView(): Int? {
        return R.layout.activity_open_lock
    }

    override fun hasToolbar(): Boolean {
        return true
    }

    override fun initView() {
        setToolbar("蓝牙开门", true)
        if (TextUtils.isEmpty(mac)) {
            Toast.makeText(this, "设备不存在", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_house_name).text = houseName
        findViewById<ViewPager>(R.id.mViewPager).adapter = mAdapter
        findViewById<XTabLayout>(R.id.xTabLayout).setupWithViewPager(findViewById(R.id.mViewPager))
        findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(this)
        // The Bluetooth page is added first, so it is position 0 and the NB page is position 1.
        // onPageSelected depends on this order.
        mAdapter.addData(OpenByLjlBluetoothFragment.getInstance(mac),"")
        mAdapter.addData(OpenByLjlNbFragment.getInstance(houseName, houseId),"")
        // This refreshes the pager and tab strip after both pages are added, so the two tabs show.
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Only onPageSelected does any work. This callback and onPageScrolled exist only to satisfy
     * the listener interface.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Position 0 highlights view1 and greys view2. Any other position does the reverse, which
        // matches the two pages added in initView.
        if (position == 0) {
            findViewById<View>(R.id.view1).setBackgroundResource(R.drawable.corners_90_main)
            findViewById<View>(R.id.view2).setBackgroundResource(R.drawable.corners_90_gray_blue)
        } else {
            findViewById<View>(R.id.view1).setBackgroundResource(R.drawable.corners_90_gray_blue)
            findViewById<View>(R.id.view2).setBackgroundResource(R.drawable.corners_90_main)
        }
    }
}
