// Stand-in for PhotoMovie's GL preview view (com.hw.photomovie.render, not served): a plain
// TextureView that keeps its movie renderer and whether it is paused; it draws no GL frames.
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    private GLTextureMovieRender movieRender;
    private boolean paused;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setMovieRender(GLTextureMovieRender movieRender) {
        this.movieRender = movieRender;
    }

    public GLTextureMovieRender getMovieRender() {
        return movieRender;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
