/*
 * Handles a tap on one contact-type row. It writes the row text into the activity's type field and
 * takes activity.type from typeCodeList at the row's layout position, which shares indices with
 * the labels. It then closes the popup.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R

class TypeItemClickListener(
    private val activity: FeedBackActivity,
    private var text: String,
    private var holder: BaseViewHolder?
) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        var tv = activity.findViewById<TextView>(R.id.factivity_feed_back_type)
        tv.text = text
        activity.type = activity.typeCodeList.get(holder!!.layoutPosition)
        if (activity.typePop != null) {
            activity.typePop?.dismiss()

        }
    }

}
