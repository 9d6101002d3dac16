// Stand-in for GPUVideo's GlSwirlFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlSwirlFilter extends GlFilter {
    public float angle;

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
