// Stand-in for GPUVideo's GlSepiaFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlSepiaFilter extends GlFilter {
}
