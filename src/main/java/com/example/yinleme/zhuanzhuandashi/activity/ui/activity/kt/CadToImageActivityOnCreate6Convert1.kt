package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

/**
 * Checked-change listener for rows in CadToImageActivityOnCreate6. It sets data_format and keeps a
 * single checked row in shuchuList.
 */
class CadToImageActivityOnCreate6Convert1: CompoundButton.OnCheckedChangeListener{

    private val adapter:CadToImageActivityOnCreate6
    private val bean:GuGeTypeBean?
    private val holder:BaseViewHolder?
    constructor(adapter:CadToImageActivityOnCreate6,bean:GuGeTypeBean?,holder:BaseViewHolder?){
        this.adapter=adapter
        this.bean=bean
        this.holder=holder
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // The !! throws when compoundButton is null. isPressed ignores check changes made during
        // binding.
        if(compoundButton?.isPressed!!&&isChecked){
            adapter.activity.data_format=bean?.code!!
            for ((index,value) in (adapter.shuchuList.element as MutableList<GuGeTypeBean>).withIndex()) {
                value.isCheck = index == holder?.layoutPosition
            }
            val runnable= Runnable {
                adapter.notifyDataSetChanged()
            }
            // Posts the refresh when the RecyclerView is mid-layout, because notifying then
            // throws.
            if (adapter.activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!){
                adapter.activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post(runnable)
            }else{
                adapter.notifyDataSetChanged()
            }

        }
    }
}
