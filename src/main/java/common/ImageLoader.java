package common;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import callback.PickCallback;

import com.ypx.imagepicker.bean.ImageItem;

import config.ImagePickerConfig;
import provider.PickerUiConfig;
import ui.picker.adapter.ImagePickerAdapter;

import java.util.ArrayList;

/**
 * What a picker grid asks of its host: loading thumbnails, the grid's look, a first look at
 * clicks and showing tips.
 */
public interface ImageLoader {
    void displayImage(ImageView imageView, ImageItem item, int size, boolean isThumbnail);

    PickerUiConfig getUiStyle(Context context);

    /** Returns true when the click is handled here and the screen must not act on it. */
    boolean interceptItemClick(Activity activity, ImageItem item, ArrayList<ImageItem> selectedItems, ArrayList<ImageItem> allItems,
                               ImagePickerConfig config, ImagePickerAdapter adapter, boolean isClickCheckBox, PickCallback callback);

    void showTip(Context context, String msg);
}
