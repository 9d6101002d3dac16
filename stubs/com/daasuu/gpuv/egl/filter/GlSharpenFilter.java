// Stand-in for GPUVideo's GlSharpenFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlSharpenFilter extends GlFilter {
    public float sharpness;

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
