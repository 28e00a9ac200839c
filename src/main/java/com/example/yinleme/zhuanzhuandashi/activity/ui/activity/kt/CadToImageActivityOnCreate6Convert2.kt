package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Click handler for a whole row in the output-format list. It selects this row's bean and redraws
 * the list.
 */
class CadToImageActivityOnCreate6Convert2(private val adapter: CadToImageActivityOnCreate6, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Clicking a row that is already selected changes nothing and skips the redraw.
        if (bean!!.isCheck) {
            return
        }
        adapter.activity!!.data_format = bean?.code!!
        // Only the row at the holder's layout position stays checked, so exactly one item is
        // selected. With a null holder, every item is cleared.
        run { adapter.shuchuList!!.element.forEachIndexed { i, bean -> if (holder != null && i == holder.layoutPosition) bean.isCheck = true else bean.isCheck = false } }
        val ref = Ref.ObjectRef<CadToImageActivityOnCreate6>().apply { element = adapter }
        // RecyclerView throws if notified while it computes layout, so the refresh is posted to
        // run after the current pass.
        if (adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_geshi_rv)!!.isComputingLayout) {
            adapter.activity!!.findViewById<RecyclerView?>(R.id.activity_cadtoimage_geshi_rv)?.post(CadToImageActivityOnCreate6Convert2Runnable(ref))
        } else {
            ref.element?.notifyDataSetChanged()
        }
    }
}
