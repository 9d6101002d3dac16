// Replaces com.warkiz.widget.IndicatorSeekBar (not served): a seek bar over [min, max] that keeps its
// value, snaps to ticks when it has them, draws its value above the thumb and reports seeks.
// XML: app:isb_min, isb_max, isb_progress, isb_ticks_count, isb_tick_texts_array (res/values/montage.xml).
package com.warkiz.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixviria.videoclip.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class IndicatorSeekBar extends View {

    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private int ticksCount = 0;
    private CharSequence[] tickTexts;
    private int decimalScale = 1;
    private String indicatorTextFormat;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
            min = a.getFloat(R.styleable.IndicatorSeekBar_isb_min, min);
            max = a.getFloat(R.styleable.IndicatorSeekBar_isb_max, max);
            progress = a.getFloat(R.styleable.IndicatorSeekBar_isb_progress, min);
            ticksCount = a.getInt(R.styleable.IndicatorSeekBar_isb_ticks_count, 0);
            tickTexts = a.getTextArray(R.styleable.IndicatorSeekBar_isb_tick_texts_array);
            a.recycle();
        }
        progress = snap(progress);
    }

    public void setMax(float max) {
        this.max = Math.max(min, max);
        progress = snap(progress);
        invalidate();
    }

    public void setMin(float min) {
        this.min = Math.min(min, max);
        progress = snap(progress);
        invalidate();
    }

    public void setDecimalScale(int scale) {
        this.decimalScale = scale;
    }

    public void setIndicatorTextFormat(String format) {
        this.indicatorTextFormat = format;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = snap(progress);
        invalidate();
        notifySeeking();
    }

    private float snap(float value) {
        value = Math.max(min, Math.min(max, value));
        if (ticksCount > 1) {
            float step = (max - min) / (ticksCount - 1);
            value = min + Math.round((value - min) / step) * step;
        }
        return value;
    }

    private String tickText() {
        if (ticksCount > 1 && tickTexts != null) {
            int index = Math.round((progress - min) / ((max - min) / (ticksCount - 1)));
            if (index >= 0 && index < tickTexts.length) {
                return tickTexts[index].toString();
            }
        }
        return String.valueOf(Math.round(progress));
    }

    private void notifySeeking() {
        if (listener == null) {
            return;
        }
        SeekParams params = new SeekParams();
        params.progress = Math.round(progress);
        params.progressFloat = BigDecimal.valueOf(progress).setScale(decimalScale, RoundingMode.HALF_UP).floatValue();
        params.tickText = tickText();
        listener.onSeeking(params);
    }

    private float radius() {
        return getHeight() / 6f;
    }

    private float toX(float value) {
        float r = radius();
        return r + (max <= min ? 0 : (value - min) / (max - min) * (getWidth() - 2 * r));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws only the track, the filled part, the thumb and the indicator text; the library also
     * draws the tick marks and tick texts.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() * 2 / 3f;
        paint.setStrokeWidth(radius() / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius(), cy, getWidth() - radius(), cy, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(radius(), cy, toX(progress), cy, paint);
        canvas.drawCircle(toX(progress), cy, radius(), paint);
        if (indicatorTextFormat != null) {
            paint.setTextSize(getHeight() / 4f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(indicatorTextFormat.replace("${PROGRESS}", String.valueOf(Math.round(progress)))
                    .replace("${TICK_TEXT}", tickText()), toX(progress), getHeight() / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the press moves the thumb too
            case MotionEvent.ACTION_MOVE:
                float r = radius();
                float usable = getWidth() - 2 * r;
                progress = snap(min + (usable <= 0 ? 0 : (event.getX() - r) / usable * (max - min)));
                invalidate();
                notifySeeking();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
