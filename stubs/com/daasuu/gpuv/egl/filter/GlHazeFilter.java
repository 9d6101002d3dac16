// Stand-in for GPUVideo's GlHazeFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlHazeFilter extends GlFilter {
    public float distance;

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
