// Stand-in for GPUVideo's GlExposureFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlExposureFilter extends GlFilter {
    public float exposure;

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
