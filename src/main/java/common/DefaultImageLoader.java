/*
 * Default ImageLoader for the picker grid. Glide loads each item's path cropped to fill its view,
 * and grid cells are RedBookItemView. Clicks are never intercepted, so the screen always acts on
 * them, and tips appear as short toasts.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import callback.PickCallback;

import com.bumptech.glide.Glide;
import com.ixviria.android.videoclip.models.views.redbook.RedBookItemView;
import com.ypx.imagepicker.bean.ImageItem;

import config.ImagePickerConfig;
import provider.PickerUiConfig;
import ui.picker.adapter.ImagePickerAdapter;

import java.util.ArrayList;

/**
 * Glide thumbnails (a video shows a frame), red-book cells, no click interception, toast tips.
 */
public class DefaultImageLoader implements ImageLoader {
    @Override
    public void displayImage(ImageView imageView, ImageItem item, int size, boolean isThumbnail) {
        // A positive size makes Glide decode to a square of that many pixels before cropping, so
        // 200 gives 200×200. Zero or less leaves the size to the view.
        if (size > 0) {
            Glide.with(imageView.getContext()).load(item.getPath()).override(size).centerCrop().into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(item.getPath()).centerCrop().into(imageView);
        }
    }

    @Override
    public PickerUiConfig getUiStyle(Context context) {
        // Each grid cell is built by passing the constructor reference RedBookItemView::new.
        return new PickerUiConfig(RedBookItemView::new);
    }

    @Override
    public boolean interceptItemClick(Activity activity, ImageItem item, ArrayList<ImageItem> selectedItems, ArrayList<ImageItem> allItems,
                                      ImagePickerConfig config, ImagePickerAdapter adapter, boolean isClickCheckBox, PickCallback callback) {
        return false;
    }

    @Override
    public void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
