/*
 * Frames arrive one at a time through addItem, and each is announced with notifyItemInserted so
 * only the new cell is bound. Every cell is a plain ImageView built in code at a fixed size.
 * Binding decodes the frame's file from disk.
 */
package k9;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.R;

import java.util.ArrayList;
import java.util.List;

import m9.ProgressInfo;

/**
 * The thumbnail strip under the range bar: one frame image per item, itemWidth wide and
 * cut_layout_height high, appended as WaveformLoader saves them.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbHolder> {
    private final Context context;
    private final int itemWidth;
    private final List<ProgressInfo> items = new ArrayList<>();

    public ThumbnailAdapter(Context context, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
    }

    public void addItem(ProgressInfo info) {
        items.add(info);
        // Announces the index of the item just appended, so the fifth item is announced at
        // position 4.
        notifyItemInserted(items.size() - 1);
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Uses RecyclerView.LayoutParams because the ImageView is the list's direct child. The
        // height is the cut_layout_height dimension in pixels.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth,
                context.getResources().getDimensionPixelSize(R.dimen.cut_layout_height)));
        return new ThumbHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        // The file is decoded again on every bind, including when a recycled cell is rebound. A
        // file BitmapFactory cannot decode gives null, which leaves the cell empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).path));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
