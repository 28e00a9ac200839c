package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Row click handler for the background list. It sets color_value and the single selection.
 */
class CadToImageActivityOnCreate8Convert2(private val adapter: CadToImageActivityOnCreate8, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An already-selected row returns early without touching state or redrawing.
        if (bean!!.isCheck) {
            return
        }
        adapter.activity!!.color_value = bean?.code!!
        // Every item except the one at the holder's layout position is unchecked.
        run { adapter.beijingList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
        val ref = Ref.ObjectRef<CadToImageActivityOnCreate8>().apply { element = adapter }
        // While layout is computing, the refresh is deferred via post to avoid an exception.
        if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_bg_rv)!!.isComputingLayout) {
            adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_bg_rv)?.post(CadToImageActivityOnCreate8Convert2Runnable(ref))
        } else {
            ref.element?.notifyDataSetChanged()
        }
    }
}
