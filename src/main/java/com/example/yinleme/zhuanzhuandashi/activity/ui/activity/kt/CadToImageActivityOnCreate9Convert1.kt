package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Radio-button listener for the quality list. It stores the code in data_quality and keeps a
 * single checked item.
 */
class CadToImageActivityOnCreate9Convert1(private val adapter: CadToImageActivityOnCreate9, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Ignores changes made in code and unchecking, so only a user's press that checks the
        // button updates the selection.
        if (buttonView!!.isPressed && isChecked) {
            adapter.activity!!.data_quality = bean?.code!!
            // Only the entry at the holder's layout position remains checked after this loop.
            run { adapter.zhiliangList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
            val ref = Ref.ObjectRef<CadToImageActivityOnCreate9>().apply { element = adapter }
            // A refresh during layout would throw, so it is posted until the pass completes.
            if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_zhiliang_rv)!!.isComputingLayout) {
                adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_zhiliang_rv)?.post(CadToImageActivityOnCreate9Convert1Runnable(ref))
            } else {
                ref.element?.notifyDataSetChanged()
            }
        }
    }
}
