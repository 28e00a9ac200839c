/*
 * Multi-select list of account-closing reasons for LogOutSuccessActivity. Tapping a row flips its
 * bean's isCheck and rebinds the list, so the background swaps between the selected and plain
 * drawables. The selection lives only in the beans, so the list passed in carries the choices.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.TitleSelectBean

/**注销原因多选列表，点击切换isCheck*/
class LogOutSelectAdapter(val activity: LogOutSuccessActivity, layoutResId: Int, list: MutableList<TitleSelectBean>) :
        BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(layoutResId, list) {
    override fun convert(helper: BaseViewHolder?, item: TitleSelectBean?) {
        val textView = helper!!.getView<TextView>(R.id.item_logout_select_title)
        textView.text = item!!.title
        textView.setBackgroundResource(if (item.isCheck) R.drawable.btn_fa991b_bk_5 else R.drawable.btn_eee_bk_5)
        textView.setOnClickListener {
            item.isCheck = !item.isCheck
            notifyDataSetChanged()
        }
    }
}
