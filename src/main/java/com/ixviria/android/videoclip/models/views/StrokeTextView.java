/*
 * Draws text with a black outline by pairing this view with a second, hidden TextView built from
 * the same attributes, whose paint strokes glyph edges at width 4. onDraw paints that outline copy
 * first and the normal fill text on top. onMeasure copies the current text into the copy and
 * measures both views with the same specs, onLayout gives the copy the same bounds, and
 * setLayoutParams mirrors the params.
 */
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

public class StrokeTextView extends AppCompatTextView {
    public TextView outlineTextView;

    public StrokeTextView(Context context) {
        this(context,null);
    }

    public StrokeTextView(Context context, AttributeSet attrs){
        this(context, attrs,0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created from the same attrs so the copy gets the same text size, font and other XML
        // attributes; it is drawn by hand in onDraw, not by a parent.
        outlineTextView = new TextView(context, attrs);
        initPaint(attrs);
    }

    public void initPaint(AttributeSet attrs) {
        TextPaint paint = outlineTextView.getPaint();
        paint.setStrokeWidth(4);
        paint.setStyle(Paint.Style.STROKE);
        outlineTextView.setTextColor(Color.BLACK);
        outlineTextView.setGravity(getGravity());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stroke is painted first and the fill text over it, so only the outline's outer edge
        // stays visible.
        outlineTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineTextView.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = outlineTextView.getText();
        // Text is copied only when it differs, so the outline follows setText calls on this view;
        // postInvalidate asks for a redraw with the new outline.
        if (text == null || !text.equals(this.getText())) {
            outlineTextView.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        outlineTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineTextView.setLayoutParams(params);
    }
}
