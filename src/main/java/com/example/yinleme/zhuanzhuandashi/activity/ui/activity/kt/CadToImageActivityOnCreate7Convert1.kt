package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Radio-button listener for the colour list. It updates color_type and enforces a single
 * selection.
 */
class CadToImageActivityOnCreate7Convert1(private val adapter: CadToImageActivityOnCreate7, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The isPressed check skips changes made in code, such as setting isChecked during a bind.
        // Unchecking is also ignored, so only a user's selection takes effect.
        if (buttonView!!.isPressed && isChecked) {
            adapter.activity!!.color_type = bean?.code!!
            // Clears every other item so the one at this holder's layout position is the only
            // checked entry.
            run { adapter.secaiList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
            val ref = Ref.ObjectRef<CadToImageActivityOnCreate7>().apply { element = adapter }
            // A refresh during layout would throw, so it is deferred to a posted runnable.
            if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_secai_rv)!!.isComputingLayout) {
                adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_secai_rv)?.post(CadToImageActivityOnCreate7Convert1Runnable(ref))
            } else {
                ref.element!!.notifyDataSetChanged()
            }
        }
    }
}
