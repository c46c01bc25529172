package com.ralsanex.app.main.fragment

import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.eightbitlab.rxbus.Bus
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MessageApi
import com.ralsanex.app.bean.MessageBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.event.EventMessageBean
import com.ralsanex.app.main.adapter.MessageAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration

class MessageFragment : BaseListFragment() {

    /**
     * When no arguments were set, this falls back to 0. The same value goes with both the list
     * request and the read request.
     */
    private val type by lazy { arguments?.getInt("type",0) ?: 0 }

    private val adapter = MessageAdapter()
    override fun getAdapter() = adapter

    companion object{
        /**
         * The type goes into the arguments so that the fragment still has it when Android
         * recreates it.
         */
        fun getInstance(type : Int = 0): MessageFragment {
            return MessageFragment().apply {
                arguments = bundleOf("type" to type)
            }

        }
    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(mContext)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))
        adapter.setEmptyView(View.inflate(
            activity,
            R.layout.empty_message, null
        ))
    }

    override fun setListener() {
        adapter.setOnItemClickListener { _, _, position ->
            readMessageNotify(position)
        }
    }

    override fun loadData(refresh: Boolean) {
        launchNet(
            RetrofitClient.getInstance().create(MessageApi::class.java).messageListAsync(
                mapOf(
                    "limit" to "20",
                    "page" to currentPage,
                    "type" to type
                )
            ),
            object : NetCallBack<MessageBean>() {
                override fun onSuccess(result: MessageBean) {
                    // Clearing depends on currentPage rather than on the refresh flag, so page 1
                    // always replaces what is shown and every later page appends to it.
                    if (currentPage == 1) {
                        adapter.setList(null)
                    }
                    adapter.addData(result.records)

                    // The server reports the page just returned and the page count. For example,
                    // current 2 of pages 3 leaves more loading open, while 3 of 3 ends it.
                    if (result.current < result.pages) {
                        LogUtils.e("有更多数据")
                        loadFinished(true)
                    } else {
                        LogUtils.e("没有更多数据")
                        loadFinished(false)
                    }
                }

            },
            scope
        )
    }


    private fun readMessageNotify(position: Int) {
        launchNet(
            RetrofitClient.getInstance().create(MessageApi::class.java).readMessageNotifyOneAsync(
                mapOf(
                    "id" to adapter.data[position].id,
                    "type" to type
                )
            ),
            object : NetCallBack<String>() {
                override fun onSuccess(result: String) {
                    adapter.data[position].status = 1
                    adapter.notifyItemChanged(position)
                    // This is sent only after the item is marked read locally and redrawn.
                    Bus.send(EventMessageBean(true))
                }

            },
            scope
        )
    }

}
