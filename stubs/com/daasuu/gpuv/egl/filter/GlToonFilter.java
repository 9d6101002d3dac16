// Stand-in for GPUVideo's GlToonFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlToonFilter extends GlFilter {
    public float threshold;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
