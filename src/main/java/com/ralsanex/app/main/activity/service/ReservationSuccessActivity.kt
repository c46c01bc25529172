/*
 * Confirms a successful reservation by echoing back the details of the booking. start packs six
 * strings into the intent. The lazy properties read them back under the same keys, and initView
 * writes them into the layout with type as the toolbar title. The button opens MainActivity and
 * finishes this screen.
 */
package com.ralsanex.app.main.activity.service

import android.content.Context
import android.content.Intent
import com.ralsanex.app.R
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.main.MainActivity
import kotlinx.android.synthetic.main.activity_reservation_success.*
import org.jetbrains.anko.startActivity

/**
 * Description: 预约成功
 */
class ReservationSuccessActivity: BaseActivity()  {
    private val type by lazy { intent.getStringExtra("type") }
    private val houseName by lazy { intent.getStringExtra("houseName") }
    private val phone by lazy { intent.getStringExtra("phone") }
    /**
     * This key must match the one written in start exactly, so change both occurrences together.
     */
    private val service by lazy { intent.getStringExtra("serice") }
    private val open by lazy { intent.getStringExtra("open") }
    private val note by lazy { intent.getStringExtra("note") }

    companion object {
        /**
         * The key strings written here are the ones read by the lazy properties above.
         */
        fun start(context: Context,type:String,houseName:String,phone:String,service:String,open:String,note:String) {
            val intent = Intent(context,ReservationSuccessActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("houseName",houseName)
            intent.putExtra("phone",phone)
            intent.putExtra("serice",service)
            intent.putExtra("open",open)
            intent.putExtra("note",note)
            context.startActivity(intent)
        }
    }

    override fun getContentView() = R.layout.activity_reservation_success

    override fun hasToolbar() = true

    override fun initView() {
        setToolbar(type,true)
        tv_house.text = houseName
        tv_phone.text = phone
        tv_type.text = service
        tv_per.text = open
        tv_note.text = note

        // finish() runs after MainActivity is started, so this confirmation screen is closed
        // rather than left behind it.
        tv_to_home.setOnClickListener {
            startActivity<MainActivity>()
            finish()
        }
    }

}
