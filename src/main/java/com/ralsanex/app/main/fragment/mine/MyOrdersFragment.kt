/*
 * Shows a paged list of the user's orders, filtered by the type string passed in the fragment's
 * arguments, and lets the user rate an order from its row. getInstance stores the type.
 * initViewAfterView copies it to the adapter. loadData maps it to an orderState and appends each
 * returned page. Tapping the rate button reads that row's rating bar, posts the score, and on
 * success updates only that row's record.
 */
package com.ralsanex.app.main.fragment.mine

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.MineApi
import com.ralsanex.app.bean.OrderBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.main.adapter.MyOrdersAdapter
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.willy.ratingbar.ScaleRatingBar

@SuppressLint("RestrictedApi")
class MyOrdersFragment : BaseListFragment() {


    /**
     * 订单列表类型，由参数 "type" 传入，"进行中" 对应 orderState 0
     */
    private val type: String by lazy {
        // Without a "type" argument the empty string is used, which loadData turns into orderState
        // 1.
        arguments?.getString("type") ?: ""
    }

    private val adapter = MyOrdersAdapter()

    override fun getAdapter() = adapter

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Copies the argument type onto the adapter so both use the same list type.
        adapter.type = type
        mStatusManager.setBackgroundColor(ColorUtils.getColor(R.color.line_color))

        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true));

    }

    override fun setListener() {
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_order_kf -> {
                    Toast.makeText(requireActivity(), "电话联系", Toast.LENGTH_SHORT).show()
                }
                R.id.tv_pay -> {
                    Toast.makeText(requireActivity(), "支付", Toast.LENGTH_SHORT).show()
                }
                R.id.tv_eval -> {

                    // The score comes from the row's rating bar view, not from the bound record. A
                    // rating of 0 counts as unset and stops the request.
                    val ratingBar = getAdapter().getViewByPosition(position, R.id.ratingBar) as ScaleRatingBar
                    if (ratingBar.rating == 0f) {
                        Toast.makeText(requireActivity(), "请设置评分", Toast.LENGTH_SHORT).show()
                    } else {

                        val record = getAdapter().data[position]
                        evaluate(position, record.id, ratingBar.rating)
                    }
                }
            }
        }
    }


    override fun loadData(refresh: Boolean) {
        // The page number is currentPage from BaseListFragment. Each request asks for 20 records.
        // "进行中" sends orderState 0 and any other type sends 1.
        launchNet(this@MyOrdersFragment,
                RetrofitClient.getInstance().create(MineApi::class.java)
                        .orderPageAsync(mapOf(
                                "page" to currentPage
                                , "limit" to "20"
                                , "orderState" to if (type == "进行中") 0 else 1
                        )),
                object : NetCallBack<OrderBean>() {
                    override fun onSuccess(result: OrderBean) {
                        // On refresh the old rows are cleared only once the new page has arrived.
                        if (refresh) adapter.setList(null)
                        adapter.addData(result.records)
                        // For example, current 3 of pages 3 passes false, marking the last page,
                        // while current 1 of 3 passes true.
                        if (result.current >= result.pages) {
                            loadFinished(false)
                        } else {
                            loadFinished(true)
                        }
                    }
                }
        )

    }

    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }


    private fun evaluate(position: Int, id: String, rating: Float) {
        launchNet(this@MyOrdersFragment,
                RetrofitClient.getInstance().create(MineApi::class.java)
                        .evaluationAsync(mapOf(
                                "orderId" to id
                                , "evaluationLevel" to rating
                        )),
                object : NetCallBack<String>(dialog = dialog("评价中")) {
                    override fun onSuccess(result: String) {

                        Toast.makeText(requireActivity(), "评价成功", Toast.LENGTH_SHORT).show()
                        // After success the record is changed in place to state 1 with the chosen
                        // level. Only that row is rebound, so the list is not reloaded.
                        adapter.data[position].evaluationState = 1
                        adapter.data[position].evaluationLevel = rating
                        adapter.notifyItemChanged(position)
                    }
                },
                scope
        )

    }


    companion object {
        /**
         * Keeping the type in arguments rather than a field lets it survive the fragment being
         * recreated.
         */
        fun getInstance(type: String): MyOrdersFragment {
            val fragment = MyOrdersFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment

        }
    }

}
