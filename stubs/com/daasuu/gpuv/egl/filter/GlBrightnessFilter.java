// Stand-in for GPUVideo's GlBrightnessFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlBrightnessFilter extends GlFilter {
    public float brightness;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
