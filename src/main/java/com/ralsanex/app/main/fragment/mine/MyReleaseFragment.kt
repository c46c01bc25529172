/*
 * Shows one tab of the user's house listings as a paged list, picked by the "type" string that
 * getInstance puts in the arguments. initViewAfterView turns that type into typeId and the
 * bottom-sheet labels, and loadData sends typeId as delState when it fetches a page through
 * HouseApi. Tapping an item's more button opens the sheet, then a confirm dialog, then cancel or
 * delete, and the row is removed once the server call succeeds. The edit button opens
 * ReleaseHouseStep1Activity with the item's id, and EventHouseBean events on the bus remove rows
 * by id.
 */
package com.ralsanex.app.main.fragment.mine

import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.HouseApi
import com.ralsanex.app.bean.HouseListBean
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseListFragment
import com.ralsanex.app.core.extension.launchNet
import com.ralsanex.app.event.EventHouseBean
import com.ralsanex.app.main.activity.house.ReleaseHouseStep1Activity
import com.ralsanex.app.main.adapter.MySendAdapter
import com.ralsanex.app.utils.CommonUtils
import com.ralsanex.app.widget.GridSpacingItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import org.jetbrains.anko.setBackgroundColor

class MyReleaseFragment : BaseListFragment() {
    /**
     * Created on first use and then reused by every request this fragment makes.
     */
    private val api: HouseApi by lazy {
        RetrofitClient.getInstance().create(HouseApi::class.java)
    }
    /**
     * Read from the arguments that getInstance sets. With no arguments it is an empty string,
     * which takes the else branch in initViewAfterView.
     */
    private val type by lazy { arguments?.getString("type") ?: "" }
    /**
     * Sent as delState in loadData: 0 for the "发布中" tab and 1 for any other tab. It only gets that
     * value in initViewAfterView, so a load that runs earlier sends 0.
     */
    private var typeId = 0
    /**
     * The labels shown in the bottom sheet. showOperationSheet compares the chosen label by exact
     * text, so the strings added here must match the ones checked there.
     */
    private val operationList = ArrayList<String>()
    private val adapter = MySendAdapter()
    override fun getAdapter(): MySendAdapter {
        return adapter
    }


    override fun layoutManager(): LinearLayoutManager {
        return LinearLayoutManager(activity)
    }

    override fun initViewAfterView() {
        super.initViewAfterView()
        // Only the "发布中" tab offers cancel, and cancel comes first. Every other type offers only
        // "删除".
        if (type == "发布中") {
            operationList.add("取消发布此房源")
            operationList.add("删除")
            typeId = 0
        } else {
            typeId = 1
            operationList.add("删除")
        }
        adapter.setSendStatus(type)

        mStatusManager.setBackgroundColor(ColorUtils.getColor(R.color.line_color))
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, 12, true))

        // Removes the row whose id matches the posted event. registerInBus(this) ties the
        // subscription to this fragment.
        Bus.bus
                .ofType(EventHouseBean::class.java)
                .subscribe {
                    LogUtils.e("收到的id:" + it.id)
                    getAdapter().removeById(it.id)
                }
                .registerInBus(this)
    }

    override fun setListener() {
        getAdapter().setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, adapterPosition: Int) {
                if (view.id == R.id.tv_edit) {
                    // adapterPosition indexes the adapter's current data, so the id comes from the
                    // row that was tapped.
                    ReleaseHouseStep1Activity.start(mContext, getAdapter().data[adapterPosition].id)

                } else if (view.id == R.id.img_send_more) {
                    showOperationSheet(adapterPosition)
                }
            }
        })
    }

    private fun showOperationSheet(adapterPosition: Int) {
        // The sheet's position indexes operationList, which has the same order as the items shown.
        // adapterPosition is captured here and passed on to the dialog.
        CommonUtils.showBottomSheet(mContext, "", operationList, object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
            override fun onClick(dialog: QMUIBottomSheet, itemView: View, position: Int, tag: String) {
                dialog.dismiss()
                // Matches on the label text, not the index, because the "删除" index differs between
                // the two tab types.
                if (operationList[position] == "删除") {
                    showDialog("确认要删除此房源吗？", "删除", adapterPosition)
                } else if (operationList[position] == "取消发布此房源") {
                    showDialog("确认要取消发布房源吗？", "取消发布", adapterPosition)
                }
            }
        })
    }

    private fun showDialog(msg: String, action: String, adapterPosition: Int) {
        QMUIDialog.MessageDialogBuilder(activity)
                .setTitle("温馨提示")
                .setMessage(msg)
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                }
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, index ->
                    dialog.dismiss()
                    // action is the confirm label passed to showDialog. Any label other than "删除"
                    // goes to cancel.
                    if (action == "删除") {
                        delete(adapterPosition)
                    } else {
                        cancel(adapterPosition)
                    }
                }.create().show()
    }


    /**
     * Sends the item's id to cancelRentAsync. On success it looks up data[position] again and
     * removes it, so the list must not shift between the dialog and the reply.
     */
    private fun cancel(position: Int) {
        val params = mapOf<String, Any>(
                "id" to getAdapter().data[position].id
        )
        launchNet(
                api.cancelRentAsync(params),
                object : NetCallBack<String>(dialog = dialog("取消中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(requireActivity(), "取消成功", Toast.LENGTH_SHORT).show()
                        getAdapter().remove(getAdapter().data[position])
                    }
                },
                scope
        )
    }

    /**
     * Works the same way as cancel but calls deleteRentAsync and uses its own progress dialog and
     * toast text.
     */
    private fun delete(position: Int) {
        val params = mapOf<String, Any>(
                "id" to getAdapter().data[position].id
        )
        launchNet(
                api.deleteRentAsync(params),
                object : NetCallBack<String>(dialog = dialog("删除中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(requireActivity(), "删除成功", Toast.LENGTH_SHORT).show()
                        getAdapter().remove(getAdapter().data[position])
                    }
                },
                scope
        )
    }

    /**
     * Requests page currentPage with a limit of "20", sent as a string, filtered by typeId.
     */
    override fun loadData(refresh: Boolean) {
        val params = mapOf<String, Any>(
                "page" to currentPage,
                "limit" to "20",
                "delState" to typeId
        )
        launchNet(
                api.rentPageAsync(params),
                object : NetCallBack<HouseListBean>() {
                    override fun onSuccess(result: HouseListBean) {

                        // On refresh the old rows are cleared before the new ones are added.
                        // Otherwise the records are appended to what is already shown.
                        if (refresh) getAdapter().setList(null)
                        getAdapter().addData(result.records)
                        // Passes true to loadFinished only while current < pages. For example, 2
                        // of 5 gives true and 5 of 5 gives false, and a result with pages 0 and
                        // current 1 also gives false.
                        if (result.current >= result.pages) {
                            loadFinished(false)
                        } else {
                            loadFinished(true)
                        }
                    }
                },
                scope
        )
    }

    companion object {
        /**
         * The type string is kept in the arguments bundle, so it is read back through the lazy
         * type property rather than a constructor field.
         */
        fun getInstance(type: String) = MyReleaseFragment().apply {
            arguments = bundleOf("type" to type)
        }
    }
}
