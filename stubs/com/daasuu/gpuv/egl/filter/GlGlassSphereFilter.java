// Stand-in for GPUVideo's GlGlassSphereFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlGlassSphereFilter extends GlFilter {
    public float radius;
    public float refractiveIndex;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRefractiveIndex(float refractiveIndex) {
        this.refractiveIndex = refractiveIndex;
    }
}
