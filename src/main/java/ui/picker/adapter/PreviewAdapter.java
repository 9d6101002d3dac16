/*
 * Shows each ImageItem as a 60dp ShowTypeImageView thumbnail loaded through the loader. The one
 * equal to selectedItem is marked in the theme colour. On tap, the item is handed to k0 when the
 * host is a MultiImagePreviewActivity. The adapter also serves as an ItemTouchCallback whose moves
 * swap entries in the items list.
 */
package ui.picker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ypx.imagepicker.activity.preview.MultiImagePreviewActivity;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.widget.ShowTypeImageView;

import common.ImageLoader;

import theme.ThemeColors;

import touch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder>
        implements ItemTouchCallback {
    public ArrayList<ImageItem> items;
    public Context context;
    public ImageItem selectedItem;
    public ImageLoader loader;

    public PreviewAdapter(ArrayList<ImageItem> items, ImageLoader loader) {
        this.items = items;
        this.loader = loader;
    }

    @Override
    public PreviewAdapter.PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context must be stored before the dpToPx calls below, since dpToPx returns 0 while
        // context is null.
        this.context = parent.getContext();
        ShowTypeImageView imageView = new ShowTypeImageView(this.context);
        // At density 3, 60dp gives (int)(60 * 3 + 0.5) = 180px, with 24px side margins and 45px
        // top and bottom margins.
        int dpSize = this.dpToPx(60.0F);
        int dp8 = this.dpToPx(8.0F);
        int dp15 = this.dpToPx(15.0F);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(dpSize, dpSize);
        params.leftMargin = dp8;
        params.rightMargin = dp8;
        params.topMargin = dp15;
        params.bottomMargin = dp15;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PreviewAdapter.PreviewViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PreviewAdapter.PreviewViewHolder holder, int position) {
        ImageItem item = this.items.get(position);
        // Selection is tested with equals, so a different ImageItem object that compares equal is
        // also marked.
        boolean isSelected = this.selectedItem != null && this.selectedItem.equals(item);
        holder.imageView.setSelect(isSelected, ThemeColors.getThemeColor());
        holder.imageView.setTypeFromImage(item);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The context is the one from the latest onCreateViewHolder, and in any other host
                // the tap does nothing.
                if (PreviewAdapter.this.context instanceof MultiImagePreviewActivity) {
                    ((MultiImagePreviewActivity)PreviewAdapter.this.context).k0(item);
                }

            }
        });
        this.loader.displayImage(holder.imageView, item, 0, true);
    }

    public int getItemCount() {
        return this.items.size();
    }

    public boolean isDragEnabled() {
        return false;
    }

    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            // Both indices must be below the list size. The swap changes the list held in items,
            // so holders of that list see the new order. true is returned whether or not a swap
            // took place.
            if (this.items != null && fromPosition < this.items.size() && toPosition < this.items.size()) {
                Collections.swap(this.items, fromPosition, toPosition);
                this.notifyItemMoved(fromPosition, toPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public void onItemDismiss(int fromPosition) {
    }

    public int dpToPx(float dpValue) {
        if (this.context == null) {
            return 0;
        } else {
            float scale = this.context.getResources().getDisplayMetrics().density;
            return (int)(dpValue * scale + 0.5);
        }
    }

    public void setSelectedItem(ImageItem data) {
        this.selectedItem = data;
        // Every row is rebound because the position of the previously marked row is not kept.
        this.notifyDataSetChanged();
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ShowTypeImageView imageView;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ShowTypeImageView)itemView;
        }
    }
}
