// Stand-in for GPUVideo's GlLookUpTableFilter (library not served): keeps its colour table
// bitmap; nothing is drawn.
package com.daasuu.gpuv.egl.filter;

import android.graphics.Bitmap;

public class GlLookUpTableFilter extends GlFilter {
    public Bitmap lutTexture;

    public GlLookUpTableFilter(Bitmap bitmap) {
        lutTexture = bitmap;
    }
}
