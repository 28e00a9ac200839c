package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Row click handler for the colour list. It mirrors the radio-button listener but fires on the
 * whole item view.
 */
class CadToImageActivityOnCreate7Convert2(private val adapter: CadToImageActivityOnCreate7, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A second click on the selected row is ignored, which avoids a needless full refresh.
        if (bean!!.isCheck) {
            return
        }
        adapter.activity!!.color_type = bean?.code!!
        // Selection is decided by layout position. Items other than the holder's row are
        // unchecked.
        run { adapter.secaiList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
        val ref = Ref.ObjectRef<CadToImageActivityOnCreate7>().apply { element = adapter }
        // RecyclerView forbids notifyDataSetChanged while computing layout, so the refresh is
        // posted instead.
        if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_secai_rv)!!.isComputingLayout) {
            adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_secai_rv)?.post(CadToImageActivityOnCreate7Convert2Runnable(ref))
        } else {
            ref.element?.notifyDataSetChanged()
        }
    }
}
