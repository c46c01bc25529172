/*
 * Android screen that fills in and submits a door card application for the house passed in through
 * start. On initData it quietly fetches the validity-period options from a dictionary endpoint.
 * Tapping the validity field either shows a picker built from those options or, if the list is
 * still empty, fetches it again under a loading dialog and opens the picker once it arrives. Every
 * radio change and every edit in the five watched fields runs updateSubmitState, which decides
 * whether the submit button is enabled. A successful submit shows the server's message, sets
 * RESULT_OK and finishes.
 */
package com.ralsanex.app.main.activity.house

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

import com.ralsanex.app.R
import com.ralsanex.app.RequestCallback
import com.ralsanex.app.api.CommonApi
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseBean
import com.ralsanex.app.bean.TypeBean
import com.ralsanex.app.bean.post.HouseCardRequestBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseActivity
import com.ralsanex.app.core.extension.isempty
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.core.extension.toastCenter
import kotlinx.android.synthetic.main.activity_create_house_card.*

class CreateHouseCardActivity : BaseActivity(), TextWatcher {
    // Read lazily from the "data" extra, so the screen must be launched through start; without
    // that extra the cast fails on first use.
    private val data: HouseBean by lazy { intent.getSerializableExtra("data") as HouseBean }
    // Stays 0 until an option is picked, and submit sends whatever value it holds at that moment.
    private var timeValue = 0
    // Cleared and refilled on each successful load; the picker's selected index is read back from
    // this list.
    private val timeTypes = ArrayList<TypeBean.Type>()


    companion object {
        fun start(context: Activity, data: HouseBean) {
            val intent = Intent(context, CreateHouseCardActivity::class.java)
            intent.putExtra("data", data)
            // The caller receives request code 1 together with RESULT_OK after a successful
            // submit.
            context.startActivityForResult(intent, 1)
        }
    }


    override fun getContentView(): Int {
        return R.layout.activity_create_house_card
    }

    override fun hasToolbar(): Boolean {
        return true
    }


    override fun initData() {
        super.initData()
        loadTimeTypes(false)
    }

    override fun initView() {
        super.initView()
        setToolbar("申请门卡", true)
        // The online option hides the contact section, since updateSubmitState does not require
        // those fields for it.
        radio_check.setOnCheckedChangeListener { _, checkedId ->
            layout_contact.visibility = if (checkedId == R.id.rb_online) View.GONE else View.VISIBLE
            updateSubmitState()

        }
        bt_add.setOnClickListener {
            submit()
        }
        // All five fields share this activity as their watcher, so an edit to any of them
        // re-checks the button.
        tv_valid_time.addTextChangedListener(this)
        et_desc.addTextChangedListener(this)
        et_phone.addTextChangedListener(this)
        et_contact.addTextChangedListener(this)
        et_address.addTextChangedListener(this)

        tv_valid_time.setOnClickListener {
            // Covers an initial load that failed or has not returned yet.
            if (timeTypes.isEmpty()) {
                loadTimeTypes(true)
            } else {
                showTimePicker()
            }
        }
    }

    // A true showDialog marks a user tap, so the picker opens right after the load succeeds.
    private fun loadTimeTypes(showDialog: Boolean = false) {
        val dialog = if (showDialog) {
            dialog("加载中")
        } else {
            null
        }
        val api = RetrofitClient.getInstance().create(CommonApi::class.java)
        val call = api.dictListAsync(mapOf("typeList" to arrayListOf("timeValid")))
        launchNet(this, call, object : RequestCallback<TypeBean>(tipDialog = dialog) {
            override fun onSuccess(result: TypeBean) {
                timeTypes.clear()
                timeTypes.addAll(result.timeValid)
                if (showDialog) {
                    showTimePicker()
                }
            }
        }, scope)
    }

    // Disables the button first, then returns at the first missing requirement. For example, with
    // online checked and both validity and description filled, it is enabled while the contact
    // fields are empty; the offline option also needs phone, contact and address.
    private fun updateSubmitState() {
        bt_add.isEnabled = false
        if (tv_valid_time.text.toString().isempty() == null) {
            return
        }
        if (et_desc.text.toString().isempty() == null) {
            return
        }
        if (!rb_online.isChecked && !rb_offlin.isChecked) {
            return
        }
        if (rb_online.isChecked) {
            //自己访问，不用填提交
            bt_add.isEnabled = true
            return
        }
        if (rb_offlin.isChecked) {
            if (et_phone.text.toString().isempty() == null) {
                return
            }
            if (et_contact.text.toString().isempty() == null) {
                return
            }
            if (et_address.text.toString().isempty() == null) {
                return
            }
        }
        bt_add.isEnabled = true

    }


    private fun submit() {
        val api = RetrofitClient.getInstance().create(HouseApi::class.java)
        val houseId = data.houseId
        // 1 is sent for the online option and 2 for the offline one.
        val type = if (rb_online.isChecked) {
            1
        } else {
            2
        }
        val timeValid = timeValue
        val desc = et_desc.text.toString()
        val name = et_contact.text.toString()
        val phone = et_phone.text.toString()
        val address = et_address.text.toString()
        val request = HouseCardRequestBean(houseId, type, timeValid, desc, name, phone, address, "")
        val call = api.lockCardAsync(request)
        // Runs only from onSuccess, so a failed request leaves the screen open.
        val onSubmitted: (String) -> Unit = {
            toastCenter(this, it)
            setResult(Activity.RESULT_OK)
            finish()
        }
        val dialog = dialog("提交中")
        launchNet(this, call, object : RequestCallback<String>(tipDialog = dialog) {
            override fun onSuccess(result: String) {
                onSubmitted(result)
            }
        }, scope)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    private fun showTimePicker() {


        // Only the first-level index is used; it sets the shown label and the value that gets
        // submitted.
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            tv_valid_time.text = timeTypes[options1].label
            timeValue = timeTypes[options1].value
        })
        pickerView.setTitleText("有效期")
        val dialog = pickerView.build<String>()
        val list = mutableListOf<String>()
        timeTypes.forEach {
            list.add(it.label)
        }
        dialog.setPicker(list)
        dialog.show()


    }

    // The counter shows the length of whichever field has focus, for example "37/200" while typing
    // in the description.
    override fun afterTextChanged(s: Editable) {
        updateSubmitState()
        if (et_desc.isFocused) {
            tv_word_num.text = "${s.length}/200"
        } else if (et_address.isFocused) {
            tv_address_num.text = "${s.length}/200"
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
