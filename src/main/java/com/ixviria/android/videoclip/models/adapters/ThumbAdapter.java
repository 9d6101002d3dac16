/*
 * Shows a list of bitmaps as thumbnail rows in a RecyclerView. addThumbs appends bitmaps and
 * refreshes the whole list. Binding the last row calls the optional LastItemCallback, so the
 * caller can load the next batch and add it with addThumbs.
 */
package com.ixviria.android.videoclip.models.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixviria.android.videoclip.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    public List<Bitmap> thumbs = new ArrayList<>();
    public Context context;

    public LastItemCallback loadCallback;

    public ThumbAdapter(Context mContext){
        context = mContext;
    }

    public interface LastItemCallback{
        void callback();
    }

    @Override
    public int getItemCount() {
        return thumbs != null ? thumbs.size() : 0;
    }

    public void addThumbs(List<Bitmap> list){
       if(thumbs != null){
           // Appends rather than replaces; notifyDataSetChanged rebinds every visible row.
           thumbs.addAll(list);
           notifyDataSetChanged();
       }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Bitmap curBitmap = thumbs.get(position);
        holder.mItemThumbIv.setImageBitmap(curBitmap);

        // With 20 thumbs, binding position 19 fires the callback; after 10 more are added,
        // position 29 does. Rebinding the last row fires it again.
        if (position == thumbs.size() - 1 && loadCallback != null) {
            loadCallback.callback();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_thumb_layout, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_thumb_iv)
        public ImageView mItemThumbIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills mItemThumbIv through the generated binding class.
            ButterKnife.bind(this, itemView);
        }
    }

    public void setLoadCallback(LastItemCallback callback) {
        this.loadCallback = callback;
    }
}
