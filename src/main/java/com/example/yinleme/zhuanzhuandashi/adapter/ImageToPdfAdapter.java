/*
 * Shows a list of ImageToPdfBean images, each labelled with a two-digit position, and draws the
 * last list entry as an add tile. onCreateViewHolder creates a holder by the type from
 * getItemViewType. onBindViewHolder fills image rows or wires the add tile to post an
 * ImageToPdfEvent on the default EventBus. Each bound row gets its list entry as the view tag, and
 * image-row taps reach the adapter's onClick, which hands that bean to the listener from
 * setItemClickListener. The list is held by reference, so delete and the caller share the same
 * contents.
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
import com.example.yinleme.zhuanzhuandashi.event.ImageToPdfEvent;
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageToPdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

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

    public ImageToPdfAdapter(Context context,List<ImageToPdfBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // Both view types inflate the same layout; they differ only in holder class, in whether
        // the adapter's onClick is attached, and in what onBindViewHolder draws.
        if (viewType==TYPE_ADD){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            holder = new ViewHolder2(view);
        }else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            holder = new ViewHolder(view);
            // The listener is attached once per created image row; the bean it reports is read
            // from the tag that is reset on each bind.
            view.setOnClickListener(ImageToPdfAdapter.this);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getUrl(),holder1.item_imagetopdf_image,R.drawable.image_default,5);
            // Labels are one-based and padded to two digits: position 0 shows "01", position 8
            // shows "09", and position 9 shows "10".
            holder1.item_imagetopdf_pos.setText((position+1)>9? (position+1)+"":"0"+(position+1));
        }else if (holder instanceof  ViewHolder2){
            ViewHolder2 holder2 = (ViewHolder2) holder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image,holder2.item_imagetopdf_image,R.drawable.image_default,5);
            // Hides the number label so the add tile shows no position.
            holder2.item_imagetopdf_pos.setVisibility(View.GONE);
            holder2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts an ImageToPdfEvent built from "add" and -1; handling is up to its
                    // subscribers on the default bus.
                    EventBus.getDefault().post(new ImageToPdfEvent("add",-1));
                }
            });
        }


        //将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(mlist.get(position));


    }

    @Override
    public void onClick(View view) {
        // Taps are dropped when no listener is set; otherwise the tag written in onBindViewHolder
        // is cast back to ImageToPdfBean.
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
        // Every list entry gets a row, including the last one, which is drawn as the add tile
        // rather than as an image.
        return mlist.size();
    }



    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    public void setMlist(List<ImageToPdfBean> mlist) {
        // Replaces the list reference without any notify call, so the caller must refresh the
        // RecyclerView for the change to show.
        this.mlist = mlist;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView item_imagetopdf_image;
        TextView item_imagetopdf_pos;

        public ViewHolder(View itemView) {
            super(itemView);
            item_imagetopdf_image = itemView.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos = itemView.findViewById(R.id.item_imagetopdf_pos);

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
        // Removes without notifying, so rows stay stale until the caller refreshes; an
        // out-of-range position throws IndexOutOfBoundsException.
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 entries, positions 0–2 are images numbered "01" to "03" and position 3 is the add
        // tile. With 1 entry, the only row is the add tile.
        if (position<mlist.size()-1){
            return TYPE_IMAGE;
        }else {
            return TYPE_ADD;
        }
    }
}
