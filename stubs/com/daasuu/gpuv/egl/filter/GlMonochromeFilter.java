// Stand-in for GPUVideo's GlMonochromeFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlMonochromeFilter extends GlFilter {
    public float intensity;
    public float red;
    public float green;
    public float blue;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setRed(float red) {
        this.red = red;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }
}
