// Stand-in for GPUVideo's GlFilter (library not served): the base of the renderer's filters, a
// pass-through that keeps the frame size it is given; no GL drawing.
package com.daasuu.gpuv.egl.filter;

public class GlFilter {
    public int frameWidth, frameHeight;

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void release() {
    }
}
