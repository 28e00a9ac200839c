package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Radio-button listener for the background list. It stores the code in color_value and keeps one
 * item checked.
 */
class CadToImageActivityOnCreate8Convert1(private val adapter: CadToImageActivityOnCreate8, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only a user press that checks the button counts. Changes set in code, and unchecking,
        // are ignored.
        if (buttonView!!.isPressed && isChecked) {
            adapter.activity!!.color_value = bean?.code!!
            // After this pass, the item at the holder's layout position is the only one with
            // isCheck true.
            run { adapter.beijingList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
            val ref = Ref.ObjectRef<CadToImageActivityOnCreate8>().apply { element = adapter }
            // Notifying during a layout pass throws, so the refresh is posted when layout is
            // running.
            if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_bg_rv)!!.isComputingLayout) {
                adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_bg_rv)?.post(CadToImageActivityOnCreate8Convert1Runnable(ref))
            } else {
                ref.element?.notifyDataSetChanged()
            }
        }
    }
}
