/*
 * Binds each contact-type label to a popup row, setting the text when the row view is a TextView.
 * It also attaches a TypeItemClickListener that applies that choice to FeedBackActivity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class TypePopAdapter(
    private val activity: FeedBackActivity,
    layoutResId: Int,
    data: List<String>
) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: String) {
        (helper?.itemView as? TextView)?.text = item
        // 点击条目时选中对应的联系方式类型
        helper?.itemView?.setOnClickListener(TypeItemClickListener(activity, item, helper))
    }

}
