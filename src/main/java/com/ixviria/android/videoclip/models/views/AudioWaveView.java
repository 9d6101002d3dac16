/*
 * Draws a smooth line through a series of byte samples. setWaveData turns each byte into a point
 * and asks for a redraw. onDraw joins neighbouring points with cubic curves. Both methods lock on
 * the view, so the point list is never rebuilt in the middle of a draw.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频波形图
 */
public class AudioWaveView extends View {
    public static final int WAVE_COLOR = Color.parseColor("#FFBBFF");

    public static final String TAG = AudioWaveView.class.getSimpleName();

    /**
     * Kept for reference; drawing uses only points.
     */
    public byte[] waveData;
    public List<Point> points;
    public Path path = new Path();
    public Paint paint;


    public AudioWaveView(Context context) {
        super(context);
        initPaint();
    }

    public AudioWaveView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPaint();
    }

    public AudioWaveView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(WAVE_COLOR);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first setWaveData call.
        if (points == null) {
            return;
        }
        path.reset();
        for (int i = 0; i < points.size() - 1; i++) {
            Point point = points.get(i);
            Point nextPoint = points.get(i + 1);
            // Both control points sit at the midpoint x, one at each point's y, which makes the
            // curve flat at every sample; from (8,10) to (16,-5) the controls are (12,10) and
            // (12,-5).
            int baseX = (point.x + nextPoint.x) / 2;
            if (i == 0) {
                path.moveTo(point.x, point.y);
            }
            path.cubicTo(baseX, point.y, baseX, nextPoint.y, nextPoint.x, nextPoint.y);
        }
        canvas.drawPath(path, paint);
    }

    public synchronized void setWaveData(byte[] data){
        waveData = data;
        if (points == null) {
            points = new ArrayList<>();
        } else {
            points.clear();
        }
        // A leading origin point is added, then sample i goes to x = (i+1)*8 with the raw byte
        // (-128..127) as y in pixels; data {10,-5} gives (0,0),(8,10),(16,-5), so negative samples
        // fall above the top edge.
        points.add(new Point(0, 0));
        for (int i = 0; i < data.length; i++) {
            points.add(new Point((i+1) * 2 * 4, data[i]));
        }
        // postInvalidate, and the lock shared with onDraw, let this be called from a non-UI thread.
        postInvalidate();
    }

}
