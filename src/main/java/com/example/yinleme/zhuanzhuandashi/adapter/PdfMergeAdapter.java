/*
 * Lists FileBean files by name, formatted size and two-digit position, and draws the last list
 * entry as an add tile from a separate layout. onCreateViewHolder picks the layout by the type
 * from getItemViewType. onBindViewHolder fills file rows or wires the add tile to post a
 * PdfMergeEvent on the default EventBus. Each bound row stores its FileBean as the view tag, which
 * the adapter's onClick passes to the listener registered through setItemClickListener. The list
 * is held by reference and is shared with the caller.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.FileBean;
import com.example.yinleme.zhuanzhuandashi.event.PdfMergeEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PdfMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static  int TYPE_ADD =1;
    public static  int TYPE_IMAGE =0;
    private boolean isGuaduan = false;

    /**
     * item点击事件回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(FileBean fileBean);
    }
    private OnItemClickListener mItemClickListener;

    List<FileBean> mlist;
    private Context context;

    public PdfMergeAdapter(Context context,List<FileBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // The add tile uses its own layout and gets its click handler in onBindViewHolder, so it
        // is not routed to the adapter's onClick.
        if (viewType==TYPE_ADD){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge2, parent, false);
            holder = new ViewHolder2(view);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge, parent, false);
            holder = new ViewHolder(view);
            // Attached once per created file row; the FileBean reported on a tap comes from the
            // tag reset on each bind.
            view.setOnClickListener(PdfMergeAdapter.this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            // Name and size both read getFile(), so every entry shown as a file row needs its file
            // set.
            holder1.item_pdf_merge_name.setText(mlist.get(position).getFile().getName());
            // The length is read from disk at bind time via FileUtils.getLength and then formatted
            // by MyUtils.FormetFileSize, so the label reflects the file as it is when the row is
            // bound.
            holder1.item_pdf_merge_size.setText(MyUtils.FormetFileSize(FileUtils.getLength(mlist.get(position).getFile())));
            // One-based and padded to two digits: position 0 shows "01", and position 11 shows
            // "12".
            holder1.item_pdf_merge_pos.setText((position+1)>9? (position+1)+"":"0"+(position+1));
        }else if (holder instanceof  ViewHolder2){
            ViewHolder2 holder2 = (ViewHolder2) holder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image,holder2.item_pdf_merge2_image,R.drawable.image_default,5);
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts an empty PdfMergeEvent; what adding a file does is left to its
                    // subscribers on the default bus.
                    EventBus.getDefault().post(new PdfMergeEvent());
                }
            });
        }


        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(mlist.get(position));


    }

    @Override
    public void onClick(View view) {
        // Taps are ignored without a listener; otherwise the tag set during bind is cast back to
        // FileBean.
        if (mItemClickListener!=null){
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((FileBean) view.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including the last one, which is drawn as the add tile.
        return mlist.size();
    }



    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    public void setMlist(List<FileBean> mlist) {
        // Swaps the list reference without notifying, so the caller must trigger a refresh
        // afterwards.
        this.mlist = mlist;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_pdf_merge_name;
        TextView item_pdf_merge_size;
        TextView item_pdf_merge_pos;

        public ViewHolder(View itemView) {
            super(itemView);
            item_pdf_merge_name = itemView.findViewById(R.id.item_pdf_merge_name);
            item_pdf_merge_size = itemView.findViewById(R.id.item_pdf_merge_size);
            item_pdf_merge_pos = itemView.findViewById(R.id.item_pdf_merge_pos);


        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        ImageView item_pdf_merge2_image;

        public ViewHolder2(View itemView) {
            super(itemView);
            item_pdf_merge2_image = itemView.findViewById(R.id.item_pdf_merge2_image);
        }
    }

    public void delete(int position) {
        // Removes without a notify call; an out-of-range position throws
        // IndexOutOfBoundsException.
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0–1 are file rows and position 2 is the add tile; an empty
        // list yields no rows.
        if (position<mlist.size()-1){
            return TYPE_IMAGE;
        }else {
            return TYPE_ADD;
        }
    }
}
