// Stand-in for PhotoMovie's GL preview view (com.hw.photomovie.render, not served): a plain
// TextureView that takes the pause/resume calls its owner forwards; it draws no GL frames.
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    private boolean paused;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
