/*
 * Shows up to four feedback images from a list of ImageToPdfBean, drawing the list's final entry
 * as an add tile instead of an image. onCreateViewHolder picks a layout by the type from
 * getItemViewType. onBindViewHolder either loads an image with a delete icon or wires the add tile
 * to post a FeedBackEvent on the default EventBus. Each bound row stores its list entry as the
 * view tag, which the adapter's onClick passes to the listener from setItemClickListener. The list
 * is held by reference, so removals here change the caller's list too.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean;
import com.example.yinleme.zhuanzhuandashi.event.FeedBackEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * View type numbers returned by getItemViewType and checked in onCreateViewHolder; they are
     * non-final statics, so reassigning them changes row classification for every instance.
     */
    public static  int TYPE_ADD =1;
    public static  int TYPE_IMAGE =0;
    private boolean isGuaduan = false;

    /**
     * item点击事件回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(ImageToPdfBean fileBean);
    }
    private OnItemClickListener mItemClickListener;

    List<ImageToPdfBean> mlist;
    private Context context;

    public FeedBackAdapter(Context context,List<ImageToPdfBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // The add tile reuses the image-to-PDF item layout and gets its click handler in
        // onBindViewHolder, so it is not routed to the adapter's onClick.
        if (viewType==TYPE_ADD){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            holder = new ViewHolder2(view);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feedback_list, parent, false);
            holder = new ViewHolder(view);
            // The listener is attached once per created image view, while the bean it reports
            // comes from the tag that is rewritten on each bind.
            view.setOnClickListener(FeedBackAdapter.this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getUrl(),holder1.item_feed_back_image,R.drawable.image_default,5);
            holder1.item_feed_back_imagex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured at bind time; notifyDataSetChanged rebinds
                    // every row, so each delete icon gets a current position after a removal and a
                    // later tap removes the entry now shown there.
                    mlist.remove(position);
                    notifyDataSetChanged();
                }
            });
        }else if (holder instanceof  ViewHolder2){
            ViewHolder2 holder2 = (ViewHolder2) holder;
            // The add tile always shows the add_image drawable and hides the position label that
            // its shared layout carries.
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image,holder2.item_imagetopdf_image,R.drawable.image_default,5);
            holder2.item_imagetopdf_pos.setVisibility(View.GONE);
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts an empty FeedBackEvent; what adding an image means is left to its
                    // subscribers on the default bus.
                    EventBus.getDefault().post(new FeedBackEvent());
                }
            });
        }


        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(mlist.get(position));


    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set; otherwise the tag written during bind is cast
        // back to ImageToPdfBean.
        if (mItemClickListener!=null){
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((ImageToPdfBean) view.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Caps rows at four. With 3 entries, rows 0–1 are images and row 2 is the add tile. With 5
        // entries, rows 0–3 are all images because 3 < 5 − 1, so no add tile appears.
        return mlist.size()<=4? mlist.size():4;
    }



    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so rows change only after the
     * caller triggers a notify.
     */
    public void setMlist(List<ImageToPdfBean> mlist) {
        this.mlist = mlist;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_feed_back_image;
        ImageView item_feed_back_imagex;

        public ViewHolder(View itemView) {
            super(itemView);
            item_feed_back_image = itemView.findViewById(R.id.item_feed_back_image);
            item_feed_back_imagex = itemView.findViewById(R.id.item_feed_back_imagex);

        }
    }

    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        ImageView item_imagetopdf_image;
        TextView item_imagetopdf_pos;

        public ViewHolder2(View itemView) {
            super(itemView);
            item_imagetopdf_image = itemView.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos = itemView.findViewById(R.id.item_imagetopdf_pos);
        }
    }

    public void delete(int position) {
        // Removes without any notify call, so the shown rows stay stale until refreshed; an
        // out-of-range position throws IndexOutOfBoundsException.
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last list position becomes the add tile, so the final entry is never shown as
        // an image; an empty list yields no rows at all.
        if (position<mlist.size()-1){
            return TYPE_IMAGE;
        }else {
            return TYPE_ADD;
        }
    }
}
