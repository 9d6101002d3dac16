// Stand-in for GPUVideo's GlGrayScaleFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlGrayScaleFilter extends GlFilter {
}
