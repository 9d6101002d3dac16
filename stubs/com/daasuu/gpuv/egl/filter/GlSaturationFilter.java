// Stand-in for GPUVideo's GlSaturationFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlSaturationFilter extends GlFilter {
    public float saturation;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
