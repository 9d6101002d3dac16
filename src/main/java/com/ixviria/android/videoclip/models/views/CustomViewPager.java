/*
 * A ViewPager that ignores drag scrolling unless scrollEnabled is set, and sizes its height to the
 * registered page at measurePosition. scrollTo is the single gate: setCurrentItem opens it for a
 * programmatic jump, and computeScroll opens it for each step of an animated change. Pages must be
 * registered through setViewForPosition for the height wrapping to happen.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomViewPager extends ViewPager {

    /**
     * ViewPager moves its pages with scrollTo during drags, so keeping this false blocks user
     * scrolling while programmatic changes still work.
     */
    public boolean scrollEnabled = false; // 控制ViewPager是否可以滚动
    public int measuredHeight = 0;
    /**
     * Defaults to 0, so the first registered page sets the height unless a caller changes it.
     */
    public int measurePosition;
    public HashMap<Integer, View> positionViews = new LinkedHashMap<>();

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The gate is opened for the duration of the jump and closed again, so a programmatic
        // change can move pages while drags stay blocked.
        scrollEnabled = true;
        super.setCurrentItem(item, smoothScroll);
        scrollEnabled = false;
    }
    @Override
    public void setCurrentItem(int item) {
        this.setCurrentItem(item, false);
    }
    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The check treats the map size as the count of pages registered from position 0 upward.
        if (positionViews.size() > measurePosition) {
            View view = positionViews.get(measurePosition);
            // An UNSPECIFIED height makes the page report its natural height; for example, a page
            // needing 420 px gives an exact 420 px pager.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));// 测量当前页
            measuredHeight = view.getMeasuredHeight();
        }
        // With no pages registered the parent's spec is kept; otherwise the last measured height
        // is used, even when this pass did not remeasure a page.
        heightMeasureSpec = positionViews.size() == 0 ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void computeScroll() {
        // An animated page change scrolls in these later calls, so scrollTo is let through here.
        boolean enabled = scrollEnabled;
        scrollEnabled = true;
        super.computeScroll();
        scrollEnabled = enabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }
    /**
     * Lets callers allow or block scrolling for as long as they choose.
     */
    public void setScanScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
    public void setViewForPosition(View view, int position) {
        positionViews.put(position, view);
    }
}
