/*
 * Fills a grid of media cells, each a PickerItemView made by the UI config's factory and sized to
 * a quarter of the screen width, and forwards taps to one ItemActionListener. On each bind a cell
 * gets its item, its index in selectedItems and a selection state from SelectStateHelper. That
 * state is captured in the click handlers, so a change in selection shows only after rows are
 * rebound. A null entry in items is drawn as an empty cell, and its tap goes through
 * dispatchItemClick.
 */
package ui.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.views.PickerItemView;
import com.ypx.imagepicker.bean.ImageItem;

import common.ImageLoader;

import config.ImagePickerConfig;

import provider.PickerUiConfig;

import selection.SelectStateHelper;

import util.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageItemViewHolder> {
    /**
     * Only dispatchItemClick sets this to true, and the checkbox and cell handlers set it back to
     * false. It therefore tells whether the last tap passed on came from an empty cell.
     */
    public boolean clickLocked = false;
    public ImageLoader imageLoader;
    public List<ImageItem> items;
    public Handler mainHandler;
    public ImagePickerAdapter.ItemActionListener listener;
    public ArrayList<ImageItem> selectedItems;
    public ImagePickerConfig pickerConfig;
    public PickerUiConfig uiConfig;

    public interface ItemActionListener {
        abstract void onItemClick(ImageItem item, int position, int selectionState);
        abstract void onCheckBoxClick(ImageItem item, int selectionState);
    }

    public ImagePickerAdapter(
            ArrayList<ImageItem> selectedItems, List<ImageItem> items, ImagePickerConfig pickerConfig,
            ImageLoader imageLoader, PickerUiConfig uiConfig) {
        this.items = items;
        this.selectedItems = selectedItems;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.uiConfig = uiConfig;
        this.imageLoader = imageLoader;
        this.pickerConfig = pickerConfig;
    }

    @Override
    public ImagePickerAdapter.ImageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker, parent, false);
        return new ImagePickerAdapter.ImageItemViewHolder(rootView, this.uiConfig);
    }

    @Override
    public void onBindViewHolder(ImagePickerAdapter.ImageItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        getItemViewType(position);
        ImageItem  imageItem = getItem(position);
        int selectionState;
        if (imageItem == null) {
            holder.itemView.setOnClickListener(this::onEmptyClick);
            // A cell recycled from a real item hides its image, and its handlers no longer get taps.
            holder.getPickerView(holder).setVisibility(View.INVISIBLE);
        } else {
            PickerItemView itemView = holder.getPickerView(holder);
            itemView.setVisibility(View.VISIBLE);
            itemView.setPosition(position);
            itemView.setAdapter(this);
            itemView.bindData(imageItem, imageLoader, pickerConfig);
            // indexOf compares with equals. -1 means unselected, and a non-negative value is
            // handed to the cell as the item's index in selectedItems.
            int selectionIndex = this.selectedItems.indexOf(imageItem);
            boolean selected = selectionIndex >= 0;
            // A state of 0 draws no mask. Any other value gets a disable mask below and is still
            // passed unchanged to the listener.
            selectionState = SelectStateHelper.getSelectState(imageItem, pickerConfig, selectedItems, selected);
            // A cell without a checkbox view gets no handlers, selection marks or mask.
            if (itemView.getCheckBoxView() != null) {
                // Both handlers capture imageItem, position and selectionState as they stood at
                // this bind.
                itemView.getCheckBoxView().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (ImagePickerAdapter.this.listener != null) {
                            ImagePickerAdapter.this.clickLocked = false;
                            ImagePickerAdapter.this.listener.onCheckBoxClick(imageItem, selectionState);
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (ImagePickerAdapter.this.listener != null) {
                            ImagePickerAdapter.this.clickLocked = false;
                            ImagePickerAdapter.this.listener.onItemClick(imageItem, position, selectionState);
                        }
                    }
                });
                itemView.setSelectState(imageItem, selected, selectionIndex);
                if (selectionState != 0) {
                    itemView.showDisableMask(imageItem, selectionState);
                }
            }
        }
    }

    private void onEmptyClick(View v) {
        // An empty cell has no item, so null and position -1 are sent with state 0.
        this.dispatchItemClick(null, -1);
    }

    public void updateItems(List<ImageItem> items) {
        // A null or empty list keeps the current items, yet the view is still fully refreshed.
        if (items != null && items.size() > 0) {
            this.items = items;
        }
        this.notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.items.size();
    }

    public final ImageItem getItem(int position) {
        return this.items.get(position);
    }

    public static class ImageItemViewHolder extends RecyclerView.ViewHolder {
        public Context context;
        public PickerItemView pickerView;

        public ImageItemViewHolder(View itemView, PickerUiConfig uiConfig) {
            super(itemView);
            this.context = itemView.getContext();
            FrameLayout container = itemView.findViewById(R.id.container);
            // Four cells share the screen width less 2dp. On a 1080px screen at density 3 that is
            // (1080 - 6) / 4 = 268px, with the fraction dropped by integer division.
            int targetSize = (this.getScreenWidth() - this.dp(2)) / 4;
            ViewSizeUtils.setViewSize(container, targetSize, 1.0f);
            this.pickerView = uiConfig.getItemViewFactory().createItemView(this.context);
            // The container is emptied before the factory's view is added, so each holder holds
            // just that one cell view.
            container.removeAllViews();
            // A 1dp margin on every side leaves a 2dp gap between neighbouring cells.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = this.dp(1);
            lp.topMargin = this.dp(1);
            lp.rightMargin = this.dp(1);
            lp.leftMargin = this.dp(1);
            container.addView(this.pickerView, lp);
        }

        public int dp(int value) {
            // The float from applyDimension is truncated toward zero, so 1dp at density 1.5 gives
            // 1px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.context.getResources().getDisplayMetrics());
        }

        public int getScreenWidth() {
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }

        public PickerItemView getPickerView(ImageItemViewHolder holder) {
            return holder.pickerView;
        }
    }

    public void dispatchItemClick(ImageItem item, int position) {
        if (this.listener != null) {
            this.clickLocked = true;
            this.listener.onItemClick(item, position, 0);
        }
    }

    public boolean isClickLocked() {
        return this.clickLocked;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }
}
