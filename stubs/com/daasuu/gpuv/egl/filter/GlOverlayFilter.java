// Stand-in for GPUVideo's GlOverlayFilter (library not served): a filter that draws on a
// transparent frame-size bitmap laid over each frame. The stand-in draws that bitmap when the
// frame size is set and keeps it; nothing is blended on the GPU.
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public abstract class GlOverlayFilter extends GlFilter {
    public Bitmap overlay;

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        if (width <= 0 || height <= 0) {
            return;
        }
        overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // GL textures are upside down: flip the canvas so LEFT_TOP lands top-left.
        canvas.scale(1, -1, width / 2f, height / 2f);
        drawOverlay(canvas);
    }

    public abstract void drawOverlay(Canvas canvas);
}
