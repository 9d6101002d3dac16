// Stand-in for GPUVideo's GPUPlayerView (library not served; the real view renders ExoPlayer's
// frames through a GL filter). This one is a plain SurfaceView: ExoPlayer draws into it
// unfiltered, and the filter it is given is kept.
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.daasuu.gpuv.egl.filter.GlFilter;
import com.google.android.exoplayer2.ExoPlayer;

public class GPUPlayerView extends SurfaceView {
    public ExoPlayer player;
    public GlFilter glFilter;

    public GPUPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GPUPlayerView setExoPlayer(ExoPlayer player) {
        if (this.player != null && this.player != player) {
            this.player.clearVideoSurfaceView(this);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(this);
        }
        return this;
    }

    public void setGlFilter(GlFilter filter) {
        if (glFilter != null && glFilter != filter) {
            glFilter.release();
        }
        glFilter = filter;
        if (filter != null) {
            filter.setFrameSize(getWidth(), getHeight());
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
