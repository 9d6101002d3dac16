// Stand-in for GPUVideo's GlVignetteFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlVignetteFilter extends GlFilter {
    public float vignetteStart;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }
}
