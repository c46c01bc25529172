// Stand-in for CityPicker's JDCityPicker (com.lljjcoder.style.cityjd), which no registry serves: a
// dialog of three lists, province, city, district; picking a district reports all three. It ships a
// small region table (national administrative codes) below.
package com.lljjcoder.style.cityjd

import android.app.AlertDialog
import android.content.Context
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

class JDCityPicker {
    private var context: Context? = null
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context) {
        this.context = context
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun showCityPicker() {
        val ctx = context ?: return
        val lists = List(3) { ListView(ctx).apply { choiceMode = ListView.CHOICE_MODE_SINGLE } }
        val row = LinearLayout(ctx)
        val height = (360 * ctx.resources.displayMetrics.density).toInt()
        lists.forEach { row.addView(it, LinearLayout.LayoutParams(0, height, 1f)) }
        fun <T> fill(list: ListView, items: List<T>) {
            list.adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_activated_1, items)
            list.clearChoices()
        }
        var picked = false
        var province: Region? = null
        var city: Region? = null
        val dialog = AlertDialog.Builder(ctx)
            .setView(row)
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!picked) listener?.onCancel() }
            .create()
        fill(lists[0], REGIONS)
        lists[0].setOnItemClickListener { _, _, position, _ ->
            province = REGIONS[position].also { fill(lists[1], it.children) }
            fill(lists[2], emptyList<Region>())
        }
        lists[1].setOnItemClickListener { _, _, position, _ ->
            city = province!!.children[position].also { fill(lists[2], it.children) }
        }
        lists[2].setOnItemClickListener { _, _, position, _ ->
            val p = province!!
            val c = city!!
            val d = c.children[position]
            picked = true
            dialog.dismiss()
            listener?.onSelected(ProvinceBean(p.id, p.name), CityBean(c.id, c.name), DistrictBean(d.id, d.name))
        }
        dialog.show()
    }

    private class Region(val id: String, val name: String, val children: List<Region> = emptyList()) {
        override fun toString() = name
    }

    private companion object {
        fun r(id: String, name: String, vararg children: Region) = Region(id, name, children.toList())

        /**
         * Five provinces, seven cities and seventeen districts in all, against the library's full
         * national list, so no region outside this table can be picked.
         */
        val REGIONS = listOf(
            r("110000", "北京市", r("110100", "北京市",
                r("110101", "东城区"), r("110102", "西城区"), r("110105", "朝阳区"), r("110108", "海淀区"))),
            r("310000", "上海市", r("310100", "上海市",
                r("310101", "黄浦区"), r("310104", "徐汇区"), r("310115", "浦东新区"))),
            r("330000", "浙江省", r("330100", "杭州市",
                r("330102", "上城区"), r("330106", "西湖区"))),
            r("370000", "山东省",
                r("370100", "济南市", r("370102", "历下区"), r("370103", "市中区")),
                r("370200", "青岛市", r("370202", "市南区"), r("370203", "市北区"))),
            r("440000", "广东省",
                r("440100", "广州市", r("440104", "越秀区"), r("440106", "天河区")),
                r("440300", "深圳市", r("440304", "福田区"), r("440305", "南山区")))
        )
    }
}
