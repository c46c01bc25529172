// Stand-in for CityPicker (com.lljjcoder.bean), which no registry serves: a region level's id
// (administrative code) and name.
package com.lljjcoder.bean

class ProvinceBean(val id: String, val name: String) {
    override fun toString() = name
}

class CityBean(val id: String, val name: String) {
    override fun toString() = name
}

class DistrictBean(val id: String, val name: String) {
    override fun toString() = name
}
