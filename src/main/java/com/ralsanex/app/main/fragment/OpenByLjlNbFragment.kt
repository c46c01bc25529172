/*
 * Unlocks a house over the network. It shows the house name from the arguments, and tapping next
 * sends houseId to LockApi.nbOpenAsync through launchNet. A progress dialog titled with the
 * unlocking message is shown during the call, and a success toast follows when the call succeeds.
 */
package com.ralsanex.app.main.fragment

import android.widget.Toast
import androidx.core.os.bundleOf
import com.ralsanex.app.NetCallBack
import com.ralsanex.app.R
import com.ralsanex.app.api.LockApi
import com.ralsanex.app.core.RetrofitClient
import com.ralsanex.app.core.base.BaseFragment
import com.ralsanex.app.core.extension.launchNet
import kotlinx.android.synthetic.main.fragment_open_by_nb.*

class OpenByLjlNbFragment : BaseFragment() {
    companion object {
        fun getInstance(houseName: String, houseId: String): OpenByLjlNbFragment {
            return OpenByLjlNbFragment().apply { arguments = bundleOf("houseName" to houseName, "houseId" to houseId) }
        }
    }

    private val houseName by lazy { arguments?.getString("houseName") ?: "" }
    // Read once from the arguments on first use and sent as the only field of the request map.
    private val houseId by lazy { arguments?.getString("houseId") ?: "" }

    override fun getLayoutId(): Int {
        return R.layout.fragment_open_by_nb
    }

    override fun initView() {
        tv_house_name.text = houseName
        tv_next.setOnClickListener { openByNb() }
    }

    private fun openByNb() {
        launchNet(this,
                RetrofitClient.getInstance().create(LockApi::class.java).nbOpenAsync(mapOf("houseId" to houseId)),
                object : NetCallBack<String>(dialog = dialog("开锁中")) {
                    override fun onSuccess(result: String) {
                        Toast.makeText(requireActivity(), "开锁成功", Toast.LENGTH_SHORT).show()
                    }
                }, scope)
    }
}
