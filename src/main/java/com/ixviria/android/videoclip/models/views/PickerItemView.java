/*
 * Base for one picker grid cell. Every constructor ends in the three-argument one, which inflates
 * getLayoutId into this frame and calls initView, so both run before any subclass field
 * initialiser or constructor body and must not rely on subclass state. The adapter later sets
 * position and itself, then calls bindData, setSelectState and showDisableMask.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.ixviria.android.videoclip.R;
import com.ypx.imagepicker.bean.ImageItem;

import common.ImageLoader;
import config.ImagePickerConfig;
import ui.picker.adapter.ImagePickerAdapter;

/**
 * One cell of a picker grid. It inflates getLayoutId() into itself and hands the root to initView;
 * the grid adapter then binds the item, its selection state and, when it cannot be picked, a mask.
 */
public abstract class PickerItemView extends FrameLayout {
    public int position;
    public ImagePickerAdapter adapter;

    public PickerItemView(Context context) {
        this(context, null);
    }

    public PickerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot true, inflate returns this frame rather than the layout's own root, so
        // initView receives the cell itself.
        View root = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView(root);
    }

    public abstract int getLayoutId();

    public abstract void initView(View root);

    public abstract View getCheckBoxView();

    public abstract void bindData(ImageItem item, ImageLoader imageLoader, ImagePickerConfig config);

    public abstract void setSelectState(ImageItem item, boolean isSelected, int selectIndex);

    public abstract void showDisableMask(ImageItem item, int selectState);

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdapter(ImagePickerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getThemeColor() {
        // Read from colorPrimary on each call.
        return ContextCompat.getColor(getContext(), R.color.colorPrimary);
    }

    public int dp(int value) {
        // Example: 8 at density 2 gives 16 px, truncated by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
