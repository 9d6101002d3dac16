// Stand-in for GPUVideo's GlHueFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlHueFilter extends GlFilter {
    public float hue;

    public void setHue(float hue) {
        this.hue = hue;
    }
}
