package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Adapter for the colour choices. It binds name and check state, then attaches the radio and row
 * listeners.
 */
class CadToImageActivityOnCreate7(val activity: CadToImageActivity?, val secaiList: Ref.ObjectRef<MutableList<GuGeTypeBean>>?, i: Int, list: List<GuGeTypeBean>) :
    BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(i, list) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        // Assigned before the new listener is attached. The old listener ignores it because the
        // button was not pressed.
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.isChecked = item?.isCheck!!
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.setOnCheckedChangeListener(CadToImageActivityOnCreate7Convert1(this, item, helper))
        // Both the row and the radio button lead to the same color_type selection.
        helper?.itemView?.setOnClickListener(CadToImageActivityOnCreate7Convert2(this, item, helper))
    }
}
