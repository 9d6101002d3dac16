/*
 * A FrameLayout whose measuring re-applies the size that FrameLayout itself computes, so it lays
 * out exactly like a plain FrameLayout.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MovieWrapperView extends FrameLayout {

    public MovieWrapperView(@NonNull Context context) {
        super(context);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieWrapperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * After the normal FrameLayout pass, the same measured width and height are set again, so the
     * result is unchanged. Any custom sizing rule would go between the read and the
     * setMeasuredDimension call.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
