/*
 * A LiveData holding a mutable list that is edited in place. Most mutators then call setValue with
 * that same list instance, so observers receive one shared list rather than a copy. swap, distinct
 * and the callback=false or refresh=false calls skip that step. initList creates the list lazily
 * before adding, and setValue must run on the main thread.
 */
package com.ralsanex.app.core

import androidx.lifecycle.LiveData

import java.util.Collections

class ListLiveData<T>(): LiveData<MutableList<T>?>() {

    fun addData(t: T, callback: Boolean = true) {
        initList()
        value?.add(t)
        if (callback)
            super.setValue(value)
    }

    fun addData(t: List<T>) {
        initList()
        value?.addAll(t)
        super.setValue(value)
    }

    fun setNewData(t: List<T>) {
        initList()
        value?.clear()
        value?.addAll(t)
        super.setValue(value)
    }

    fun removeAt(index: Int) {
        value?.removeAt(index)
        super.setValue(value)
    }

    fun remove(t: T) {
        value?.remove(t)
        super.setValue(value)
    }

    /**
     * 通过移动下标,交换上下元素位置.
     * */
    fun swap(fromPosition: Int, toPosition: Int) {
        var from = fromPosition
        if (from < toPosition) {
            // This moves one element instead of exchanging two, using adjacent swaps: [a,b,c,d]
            // with 0→2 becomes [b,c,a,d], 3→1 gives [a,d,b,c], and equal positions change nothing.
            for (i in from until toPosition) {
                Collections.swap(value, i, i + 1)
            }
        } else {
            for (i in from downTo toPosition + 1) {
                Collections.swap(value!!, i, i - 1)
            }
        }
    }


    /**
     * 去除集合中重复的数据.
     * */
    fun distinct() {
        value?.let {
            // Keeps the first occurrence of each element in its original order, and observers are
            // not notified here.
            val distinctList = it.distinct()
            it.clear()
            it.addAll(distinctList)
        }
    }

    /**
     * 清空列表.
     * */
    fun clear(refresh: Boolean = true) {
        value?.clear()
        if (refresh)
            super.setValue(value)
    }

    /**
     * 防止list为空时抛出空指针异常.
     * */
    fun initList() {
        if (value == null) {
            value = mutableListOf()
        }
    }

    /**
     * 回调当前集合，刷新页面.
     * */
    fun callback() {
        initList()
        super.setValue(value)
    }

}
