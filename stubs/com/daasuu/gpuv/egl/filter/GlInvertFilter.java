// Stand-in for GPUVideo's GlInvertFilter (library not served): a renderer filter that only keeps its
// parameters; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

public class GlInvertFilter extends GlFilter {
}
