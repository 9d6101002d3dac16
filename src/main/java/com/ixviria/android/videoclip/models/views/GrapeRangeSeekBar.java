/*
 * Maps values linearly onto the width left between two thumbWidth insets. A touch down grabs the
 * nearer thumb, moves clamp it inside the absolute range and at least minCutTime from the other
 * thumb, and up or cancel releases it. The listener hears down and up, and moves only when
 * notifyWhileDragging is set. The public setters clamp only to the absolute range and the other
 * thumb, ignore minCutTime and do not call the listener.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The range bar over the thumbnail strip: two thumbs select [min, max] of [absoluteMin,
 * absoluteMax] (ms), at least min_cut_time apart. The listener gets the values with the touch
 * action (0 down, 1 up, 2 move) and the thumb being dragged.
 */
public class GrapeRangeSeekBar extends View {

    public enum Thumb {MIN, MAX}

    public interface RangeChangeListener {
        void onRangeSeekBarValuesChanged(GrapeRangeSeekBar bar, long minValue, long maxValue, int action,
                                         boolean isFromUser, Thumb thumb);
    }

    /**
     * Fixed at construction; the selection starts out covering all of it.
     */
    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    /**
     * Starts at 0, so the thumbs may meet until setMin_cut_time is called.
     */
    private long minCutTime;
    /**
     * False by default: moves then only redraw, and the listener hears down and up.
     */
    private boolean notifyWhileDragging;
    private RangeChangeListener listener;
    /**
     * Null outside a drag; moves seen while it is null are ignored.
     */
    private Thumb pressedThumb;
    private final float thumbWidth;
    private final Paint thumbPaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();

    public GrapeRangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        // 12dp in pixels, e.g. 36 at density 3; it is both the thumb width and the inset at each
        // end.
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(long value) {
        // Example: selectedMax 5000 and value 7000 give 5000.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(long value) {
        float span = getWidth() - 2 * thumbWidth;
        // Example: width 1000, thumbWidth 36, range 0 to 10000: span is 928, so 5000 lands at 36 +
        // 464 = 500. The max with 1 keeps an empty range from dividing by zero.
        return thumbWidth + span * (value - absoluteMin) / Math.max(1, absoluteMax - absoluteMin);
    }

    private long xToValue(float x) {
        float span = getWidth() - 2 * thumbWidth;
        // The fraction is clamped to 0..1, so touches on the thumbs or past the ends map to the
        // range ends; x = 500 above gives 0.5, i.e. 5000, truncated toward zero.
        float fraction = Math.max(0f, Math.min(1f, (x - thumbWidth) / Math.max(1f, span)));
        return absoluteMin + (long) (fraction * (absoluteMax - absoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so the switch sees the plain action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // On a tie, as when both thumbs sit on one value, the min thumb is taken.
                pressedThumb = Math.abs(x - valueToX(selectedMin)) <= Math.abs(x - valueToX(selectedMax))
                        ? Thumb.MIN : Thumb.MAX;
                // Stops the parent from taking over the gesture as a scroll while a thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) {
                    return true;
                }
                long value = xToValue(x);
                if (pressedThumb == Thumb.MIN) {
                    // Example: selectedMax 8000, minCutTime 3000, drag to 6000: the min thumb
                    // stops at 5000.
                    selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - minCutTime));
                } else {
                    selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + minCutTime));
                }
                invalidate();
                if (!notifyWhileDragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is reported as up, so the listener sees action 1 for both and the thumb
                // is released.
                action = MotionEvent.ACTION_UP;
                break;
            default:
                // Other actions, such as a second pointer, are consumed without notifying.
                return true;
        }
        if (listener != null) {
            // The thumb is passed before being cleared, so on up the listener still learns which
            // thumb was released.
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, true, pressedThumb);
        }
        if (action == MotionEvent.ACTION_UP) {
            pressedThumb = null;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        int height = getHeight();
        // Shade covers the area outside both thumbs, and each thumb is drawn outside the selected
        // span.
        canvas.drawRect(0, 0, left - thumbWidth, height, shadePaint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), height, shadePaint);
        canvas.drawRect(left, 0, right, height, framePaint);
        canvas.drawRect(left - thumbWidth, 0, left, height, thumbPaint);
        canvas.drawRect(right, 0, right + thumbWidth, height, thumbPaint);
    }
}
