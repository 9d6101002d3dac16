// Stand-in for GPUVideo's composer FillMode (library not served).
package com.daasuu.gpuv.composer;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP
}
