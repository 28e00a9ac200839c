package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

/**
 * Adapter for the output-format list. Picking a format makes it the only checked row and reloads
 * the version list in activity.mAdapter.
 */
class CadToImageActivityOnCreate13:BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>{
    private val activity:CadToImageActivity
    /**
     * Ref holders are read through .element on each selection, so swapping the list inside a
     * holder takes effect without rebuilding this adapter.
     */
    private val shuchuList:Ref.ObjectRef<*>
    private val banbenList1:Ref.ObjectRef<*>
    private val banbenList2:Ref.ObjectRef<*>
    constructor(activity:CadToImageActivity,shuchuList:Ref.ObjectRef<*>,banbenList1:Ref.ObjectRef<*>,banbenList2:Ref.ObjectRef<*>,layoutResId: Int, data:MutableList<GuGeTypeBean>?):super(layoutResId,data){
        this.activity=activity
        this.shuchuList=shuchuList
        this.banbenList1=banbenList1
        this.banbenList2=banbenList2
    }
    override fun convert(holder: BaseViewHolder?, item: GuGeTypeBean?) {
        holder?.setText(R.id.item_guge_list_text,item?.name)
        val checkBox= holder?.getView<RadioButton>(R.id.item_guge_list_check)
        // Throws when item is null, because the !! applies to the whole safe-call chain.
        checkBox?.isChecked=item?.isCheck!!
        checkBox?.setOnCheckedChangeListener { compoundButton, b ->
            if(compoundButton.isPressed&&b){
                activity.data_format=item?.code!!
                // Keeps single selection: only the row at the pressed layout position stays
                // checked. This assumes shuchuList holds the same list this adapter displays.
                for ((index,value) in (shuchuList.element as MutableList<GuGeTypeBean>).withIndex()) {
                    value.isCheck = index == holder?.layoutPosition
                }
                val runnable= Runnable {
                    notifyDataSetChanged()
                }
                // Notifying while the RecyclerView computes layout throws IllegalStateException,
                // so the refresh is posted until the pass is done.
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!){
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post(runnable)
                }else{
                    notifyDataSetChanged()
                }
                // Any format change resets data_version to "0". "dwg" loads banbenList1 and every
                // other format loads banbenList2.
                if(activity.data_format=="dwg"){
                    activity.data_version="0"
                    activity.list=activity.UpDataList(banbenList1.element as MutableList<GuGeTypeBean>)
                    activity.mAdapter?.setNewData(activity.list)
                }else{
                    activity.data_version="0"
                    activity.list=activity.UpDataList(banbenList2.element as MutableList<GuGeTypeBean>)
                    activity.mAdapter?.setNewData(activity.list)
                }
            }
        }
        holder?.itemView?.setOnClickListener {
            // Clicking the row that is already checked does nothing, so the version list is not
            // reset.
            if (item!!.isCheck){
                return@setOnClickListener
            }
            activity.data_format=item.code
            for ((index,value) in (shuchuList.element as MutableList<GuGeTypeBean>).withIndex()) {
                value.isCheck = index == holder?.layoutPosition
            }
            val runnable= Runnable {
                notifyDataSetChanged()
            }
            if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!){
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post(runnable)
            }else{
                notifyDataSetChanged()
            }
            if(activity.data_format=="dwg"){
                activity.data_version="0"
                activity.list=activity.UpDataList(banbenList1.element as MutableList<GuGeTypeBean>)
                activity.mAdapter?.setNewData(activity.list)
            }else{
                activity.data_version="0"
                activity.list=activity.UpDataList(banbenList2.element as MutableList<GuGeTypeBean>)
                activity.mAdapter?.setNewData(activity.list)
            }
        }
    }
}
