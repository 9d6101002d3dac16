// Replaces com.jaygoo.widget.RangeSeekBar (jaygoo RangeSeekBar, not served): a bar with a left and
// a right thumb over [min, max]; it keeps both values, draws them, follows touch and reports changes.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar();
    private final SeekBar rightSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0;
    private float maxValue = 100;
    private OnRangeChangedListener listener;
    private SeekBar touched;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs reach only View here; the library's RangeSeekBar also reads its own rsb_
     * attributes (mode, min, max and the like) from them.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightSeekBar.progress = maxValue;
    }

    public void setRange(float min, float max) {
        minValue = min;
        // A max below min is raised to min here, while the library's setRange throws
        // IllegalArgumentException when max is not greater than min.
        maxValue = Math.max(min, max);
        leftSeekBar.progress = clamp(leftSeekBar.progress);
        rightSeekBar.progress = clamp(rightSeekBar.progress);
        invalidate();
    }

    public void setProgress(float leftValue, float rightValue) {
        leftSeekBar.progress = clamp(Math.min(leftValue, rightValue));
        rightSeekBar.progress = clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, false);
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float toX(float value) {
        float span = maxValue - minValue;
        float r = radius();
        return r + (span <= 0 ? 0 : (value - minValue) / span * (getWidth() - 2 * r));
    }

    private float toValue(float x) {
        float r = radius();
        float usable = getWidth() - 2 * r;
        return clamp(minValue + (usable <= 0 ? 0 : (x - r) / usable * (maxValue - minValue)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(cy / 4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(isEnabled() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
        canvas.drawLine(toX(leftSeekBar.progress), cy, toX(rightSeekBar.progress), cy, paint);
        canvas.drawCircle(toX(leftSeekBar.progress), cy, radius(), paint);
        canvas.drawCircle(toX(rightSeekBar.progress), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = Math.abs(x - toX(leftSeekBar.progress)) <= Math.abs(x - toX(rightSeekBar.progress))
                        ? leftSeekBar : rightSeekBar;
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touched == leftSeekBar);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    float value = toValue(x);
                    touched.progress = touched == leftSeekBar ? Math.min(value, rightSeekBar.progress)
                            : Math.max(value, leftSeekBar.progress);
                    invalidate();
                    if (listener != null) {
                        listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touched != null && listener != null) {
                    listener.onStopTrackingTouch(this, touched == leftSeekBar);
                }
                touched = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
