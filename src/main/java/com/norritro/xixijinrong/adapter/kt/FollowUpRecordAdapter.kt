/*
 * Inflates the same layout for every row, tags each row view with its bound position, and passes
 * that position to a registered listener when the row is clicked. It also marks where a new group
 * starts by comparing each row's time with the row before it. The row count follows whatever list
 * was last passed to the constructor or setMlist.
 */
package com.norritro.xixijinrong.adapter.kt

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FollowUpRecordBean

class FollowUpRecordAdapter(context: Context, list: List<FollowUpRecordBean.DataBean.ListBean>) : RecyclerView.Adapter<FollowUpRecordAdapter.ViewHolder>(),View.OnClickListener {


    var mItemClickListener: OnItemClickListener? = null
    var list :List<FollowUpRecordBean.DataBean.ListBean>? =list
    var context :Context =context
    var size: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_test, parent, false)
        var holder =ViewHolder(view)
        // One adapter instance handles clicks for every row and reads the position from the view's
        // tag.
        view.setOnClickListener(this)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tag is reset on every rebind, so onClick reports the row's current position.
        holder.itemView.tag = position
    }

    override fun onClick(v: View?) {
        if (mItemClickListener != null) {
            mItemClickListener!!.onItemClick(v?.getTag() as Int)
        }
    }

    /**
     * Row 0 always starts a group. Any other row starts one when its time differs from the
     * previous row's. For example, times A, A, B make rows 0 and 2 headers.
     */
    fun isItemHeader(position: Int): Boolean {
        if(position==0){
            return true
        }
        var time  :String? =list?.get(position-1)?.time

        var time1  :String? =list?.get(position)?.time

        return time!= time1

    }

    fun getGroupName(position: Int): String {
        return list?.get(position)!!.time
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    //定义recyclerView接口
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setMlist(list: List<FollowUpRecordBean.DataBean.ListBean>){
        this.list =list
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        this@FollowUpRecordAdapter.mItemClickListener =itemClickListener
    }
    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return list?.size ?:0
    }
}
