/*
 * Shows one image or video in the picker grid and reflects its selection state. initView binds the
 * child views, and bindData stores the config and loads the image. setSelectState then shows or
 * hides the index badge, the checkbox, the video duration tag and the pressed mask, using the
 * theme color. showDisableMask covers the cell with a white mask for every state except
 * MAX_COUNT_REACHED.
 */
package com.ixviria.android.videoclip.models.views.redbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.views.PickerItemView;
import com.ypx.imagepicker.bean.ImageItem;

import common.ImageLoader;

import drawable.DrawableFactory;

import config.ImagePickerConfig;

import selection.SelectStateHelper;

/**
 * Grid cell for the picker. Its fields stay null until initView binds them from picker_item_red_book.
 */
public class RedBookItemView extends PickerItemView {
    public View checkBox;
    public View selectedMask;
    public TextView indexText;
    public ImageView imageView;
    public TextView tagText;

    public ImagePickerConfig pickerConfig;

    public RedBookItemView(Context context) {
        super(context);
    }

    public RedBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.picker_item_red_book;
    }

    @Override
    public void initView(View root) {
        indexText = root.findViewById(R.id.item_select_text);
        selectedMask = root.findViewById(R.id.item_mask);
        checkBox = root.findViewById(R.id.item_select_checkbox);
        imageView = root.findViewById(R.id.item_iv_photo);
        // Shows the formatted duration and is visible only for videos.
        tagText = root.findViewById(R.id.media_duration);
    }

    @Override
    public void showDisableMask(ImageItem image, int selectState) {
        // MAX_COUNT_REACHED is left as last bound. Other states get a half-transparent white mask
        // (alpha 0x80) and hide the selection controls.
        if (selectState == SelectStateHelper.MAX_COUNT_REACHED) {
            return;
        }
        selectedMask.setVisibility(VISIBLE);
        selectedMask.setBackgroundColor(Color.parseColor("#80FFFFFF"));
        indexText.setVisibility(GONE);
        checkBox.setVisibility(GONE);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void setSelectState(ImageItem item, boolean isSelected, int selectIndex) {
        // Showing both controls first restores what showDisableMask hid. Only the video branch
        // below can hide them again.
        indexText.setVisibility(VISIBLE);
        checkBox.setVisibility(VISIBLE);
        if (item.isVideo()) {
            tagText.setVisibility(VISIBLE);
            tagText.setText(item.getDurationFormat());
            // pickerConfig is only assigned in bindData, so this line needs bindData to have run for this view
            // first.
            if(pickerConfig.isVideoSinglePick()){
                if(pickerConfig.isSinglePickAutoComplete()) {
                    indexText.setVisibility(GONE);
                    checkBox.setVisibility(GONE);
                }
            }
        } else {
            tagText.setVisibility(GONE);
        }

        // The shown index is one-based: selectIndex 0 displays "1". A negative selectIndex clears
        // the text and uses a fixed drawable.
        if (selectIndex >= 0) {
            indexText.setText(String.format("%d", selectIndex + 1));
            // The selected badge background is built from the theme color, two dp sizes and white.
            indexText.setBackground(DrawableFactory.createBackground(getThemeColor(), dp(12), dp(1), Color.WHITE));
        } else {
            indexText.setBackground(getResources().getDrawable(R.mipmap.picker_icon_unselect));
            indexText.setText("");
        }
        // isPress comes from the item, not from this view, so the mask follows whatever state the
        // caller set on the ImageItem.
        if (item.isPress()) {
            selectedMask.setVisibility(VISIBLE);
            // The fill uses the theme's RGB at alpha 100 of 255, about 39% opaque. For example,
            // theme 0xFF2196F3 gives argb(100, 0x21, 0x96, 0xF3). The full-opacity theme color and
            // dp(2) are also passed in.
            selectedMask.setBackground(DrawableFactory.createBackground(Color.argb(100, Color.red(getThemeColor()), Color.green(getThemeColor()), Color.blue(getThemeColor())), 0, dp(2), getThemeColor()));
        } else {
            selectedMask.setVisibility(GONE);
        }
    }

    @Override
    public void bindData(ImageItem image, ImageLoader loader, ImagePickerConfig pickerConfig) {
        // Kept for later calls to setSelectState.
        this.pickerConfig = pickerConfig;
        // The image view's current width is passed as the target size. Before the first layout
        // pass that width is 0.
        loader.displayImage(imageView, image, imageView.getWidth(), true);
    }

    @Override
    public View getCheckBoxView() {
        // Returns the view bound in initView, so it is null until initView has run.
        return checkBox;
    }
}
