package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Draws an outlined copy of its own text behind the normal text. The inner view is never attached
 * to a parent, so text, measure, layout and drawing must all be forwarded to it by hand.
 */
public class StrokeTextView extends AppCompatTextView {
    public TextView fillTextView;

    public StrokeTextView(Context context) {
        this(context,null);
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes so its text size and typeface match this view's.
        fillTextView = new TextView(context, attrs);
        initPaint(attrs);
    }

    public void initPaint(AttributeSet attrs) {
        TextPaint paint = fillTextView.getPaint();
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        fillTextView.setTextColor(Color.BLACK);
        fillTextView.setGravity(getGravity());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super so the black outline sits beneath this view's glyphs.
        fillTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fillTextView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = fillTextView.getText();
        // The inner view is not told about setText, so text is copied here and only redrawn when
        // it differs.
        if (text == null || !text.equals(this.getText())) {
            fillTextView.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured after super with the same specs so both views get the same size.
        fillTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        fillTextView.setLayoutParams(params);
    }
}
