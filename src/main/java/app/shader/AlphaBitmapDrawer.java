/*
 * Draws a bitmap on a canvas using a stored alpha, which is written into the given Paint right
 * before each draw.
 */
package app.shader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.drawing.DrawElement;

public class AlphaBitmapDrawer extends DrawElement {
    public Bitmap bitmap;
    public Paint paint;
    public int alpha;
    public float centerX;
    public float centerY;

    public void setPaintAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public AlphaBitmapDrawer(Bitmap bitmap, Paint paint, int alpha, float centerX, float centerY) {
        this.bitmap = bitmap;
        this.paint = paint;
        this.alpha = alpha;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void draw(Canvas canvas) {
        setPaintAlpha(alpha);
        if (bitmap != null && !bitmap.isRecycled()) {
            // Null or recycled bitmaps are skipped. The left edge is (centerX - width) / 2, so
            // centerX 300 with width 100 gives 100; the top uses centerY and height the same way.
            canvas.drawBitmap(bitmap, (centerX - bitmap.getWidth()) / 2.0F, (centerY - bitmap.getHeight()) / 2.0F, paint);
        }
    }
}
