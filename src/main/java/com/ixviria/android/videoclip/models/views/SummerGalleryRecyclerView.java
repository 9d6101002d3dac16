/*
 * Gallery RecyclerView that takes its current position from an external ScrollPositionSource and
 * falls back to 0 when none is set. A runnable moves to the next item and wraps around. e(offset)
 * performs a one-shot scroll by a pending item count, and a restored state sends the list back to
 * the start.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.ryan.rv_gallery.GalleryRecyclerView;
import com.ryan.rv_gallery.R;

import gallery.GalleryTouchHelper;
import gallery.ScrollPositionSource;
import logging.AppLog;

public class SummerGalleryRecyclerView extends GalleryRecyclerView {
    public GalleryTouchHelper touchHelper;
    public int scrollSpeed = 1000;
    public boolean autoScrolling = false;
    public int scrollDuration = 1000;
    public int pendingScrollTarget = -1;

    public ScrollPositionSource scrollPositionSource;
    public SummerGalleryRecyclerView(Context context) {
        this(context, null);
    }

    public SummerGalleryRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummerGalleryRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GalleryRecyclerView);
        typedArray.getInteger(0, 0);

         typedArray.recycle();

        AppLog.i("MainActivity_TAG", "GalleryRecyclerView constructor");
        touchHelper = new GalleryTouchHelper();
        // The view registers itself as its touch listener, so touch events go to the onTouch
        // handling it inherits.
        setOnTouchListener(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() == null || getAdapter().getItemCount() <= 0) {
                return;
            }
            // Without a scrollPositionSource this is always 0, so each run scrolls to item 1.
            int currentPosition = getScrolledPosition();
            // The modulo wraps the last item back to the first: with 5 items, position 4 goes to
            // 0.
            int nextPosition = (currentPosition + 1) % getAdapter().getItemCount(); // 滚动到下一项
            smoothScrollToPosition(nextPosition);
        }
    };

    /**
     * Scroll to the designated position (the offset is the width of an item)
     *
     * @param offset offset of an item
     */
    @Override
    public void e(int offset) {
        // A value of -1 means nothing is pending. The target counts items and offset is one item's
        // width, so target 3 with offset 200 scrolls 600 pixels. Target 0 jumps to the start
        // without animation. Resetting to -1 lets each target be used once.
        if (pendingScrollTarget >= 0) {
            if (pendingScrollTarget == 0) {
                scrollToPosition(0);
            } else if (getOrientation() == 0) { // horizontal
                smoothScrollBy(pendingScrollTarget * offset, 0);
            } else {
                smoothScrollBy(0, pendingScrollTarget * offset);
            }
            pendingScrollTarget = -1;
        }
    }
    @Override
    public int getScrolledPosition() {
        // Returns 0 when no source is set.
        return null == scrollPositionSource ? 0 : scrollPositionSource.getPosition();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        // Any restored scroll position is replaced: the list jumps to position 0 and then starts a
        // 10-pixel horizontal smooth scroll.
        scrollToPosition(0);
        smoothScrollBy(10,0);
        smoothScrollBy(0,0);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        AppLog.d("MainActivity_TAG", "GalleryRecyclerView onSaveInstanceState()");
        return super.onSaveInstanceState();
    }
}
