package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

/**
 * Single-choice list adapter. Each row shows a name and a radio button mirroring isCheck. The
 * activity and shared list are reached through the listeners.
 */
class CadToImageActivityOnCreate6(val activity: CadToImageActivity?, val shuchuList: Ref.ObjectRef<MutableList<GuGeTypeBean>>?, i: Int, list: List<GuGeTypeBean>) :
    BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(i, list) {

    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text, item?.name)
        // The checked state is set here, while the previous bind's listener is still attached.
        // That listener ignores it because the change was not pressed.
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.isChecked = item?.isCheck!!
        helper?.getView<RadioButton?>(R.id.item_guge_list_check)?.setOnCheckedChangeListener(CadToImageActivityOnCreate6Convert1(this@CadToImageActivityOnCreate6, item, helper))
        // Tapping the row selects the same way as tapping the radio button.
        helper?.itemView?.setOnClickListener(CadToImageActivityOnCreate6Convert2(this@CadToImageActivityOnCreate6, item, helper))
    }
}
