package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Adapter for background choices. Each bind refreshes the radio state and replaces both listeners
 * for this item.
 */
class CadToImageActivityOnCreate8(val activity: CadToImageActivity?, val beijingList: Ref.ObjectRef<MutableList<GuGeTypeBean>>?, i: Int, list: List<GuGeTypeBean>) :
    BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(i, list) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        // The pressed check in the listener keeps this assignment from changing the selection.
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.isChecked = item?.isCheck!!
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.setOnCheckedChangeListener(CadToImageActivityOnCreate8Convert1(this, item, helper))
        // A tap anywhere on the row selects it, like the radio button does.
        helper?.itemView?.setOnClickListener(CadToImageActivityOnCreate8Convert2(this, item, helper))
    }
}
