/*
 * Single-choice list for the PDF-to-image page; each row shows the bean's name and checked state.
 * A tap writes the row's code into the activity: data_format when the activity title is "PDF旋转",
 * page_type otherwise. It then marks only that row as checked.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

/**PDF转图片页的页码/旋转方向单选列表，选中项写回activity的page_type或data_format*/
class GuGeAdapter(val activity: PdfToImageActivity, val list: MutableList<GuGeTypeBean>) :
        BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, list) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        // Hides the radio button view; the selection is shown through the item_guge_list_btn check
        // instead.
        helper!!.setGone(R.id.item_guge_list_radiobutton, false)
        helper.setText(R.id.item_guge_list_text, item!!.name)
        helper.setChecked(R.id.item_guge_list_btn, item.isCheck)
        helper.itemView.setOnClickListener {
            if (activity.title == "PDF旋转") {
                activity.data_format = item.code
            } else {
                activity.page_type = item.code
            }
            // layoutPosition is read at tap time, so the row's current position is used. Exactly
            // one bean ends up checked.
            list.forEachIndexed { index, guGeTypeBean ->
                guGeTypeBean.isCheck = index == helper.layoutPosition
            }
            notifyDataSetChanged()
        }
    }
}
