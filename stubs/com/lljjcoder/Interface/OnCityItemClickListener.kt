// Stand-in for CityPicker (com.lljjcoder.Interface), which no registry serves: gets the province,
// city and district picked, or the cancel.
package com.lljjcoder.Interface

import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

abstract class OnCityItemClickListener {
    open fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {}

    open fun onCancel() {}
}
