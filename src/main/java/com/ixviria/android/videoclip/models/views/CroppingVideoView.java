package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that takes the size the montage screen works out from the video's aspect ratio
 * (setMeasure) instead of its own measurement.
 */
public class CroppingVideoView extends VideoView {

    private int measureWidth;
    private int measureHeight;

    public CroppingVideoView(Context context) {
        super(context);
    }

    public CroppingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasure(int width, int height) {
        this.measureWidth = width;
        this.measureHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWidth > 0 && measureHeight > 0) {
            setMeasuredDimension(measureWidth, measureHeight);
        }
    }
}
