package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

/**
 * Adapter for the version list. It writes the chosen code into data_version.
 */
class CadToImageActivityOnCreate14:BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>{
    private val activity:CadToImageActivity
    constructor(activity:CadToImageActivity,layoutResId: Int, data:MutableList<GuGeTypeBean>?):super(layoutResId,data){
        this.activity=activity
    }
    override fun convert(holder: BaseViewHolder?, item: GuGeTypeBean?) {
        holder?.setText(R.id.item_guge_list_text,item?.name)
        val checkBox= holder?.getView<RadioButton>(R.id.item_guge_list_check)
        // The !! throws when item is null.
        checkBox?.isChecked=item?.isCheck!!
        checkBox?.setOnCheckedChangeListener { compoundButton, b ->
            if(compoundButton.isPressed&&b){
                activity.data_version=item?.code!!
                // Walks activity.list instead of this adapter's data, so both must refer to the
                // same list for the checkmarks to line up.
                for ((index,value) in activity.list.withIndex()) {
                    value.isCheck = index == holder?.layoutPosition
                }
                val runnable= Runnable {
                    notifyDataSetChanged()
                }
                // Posting avoids IllegalStateException when notifying during a layout pass.
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!){
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post(runnable)
                }else{
                    notifyDataSetChanged()
                }

            }
        }
        holder?.itemView?.setOnClickListener {
            // Clicking the version that is already selected returns right away.
            if (item!!.isCheck){
                return@setOnClickListener
            }
            activity.data_version=item.code
            for ((index,value) in activity.list.withIndex()) {
                value.isCheck = index == holder?.layoutPosition
            }
            val runnable= Runnable {
                notifyDataSetChanged()
            }
            if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!){
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post(runnable)
            }else{
                notifyDataSetChanged()
            }

        }

    }
}
