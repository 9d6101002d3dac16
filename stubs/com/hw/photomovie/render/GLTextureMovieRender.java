// Stand-in for PhotoMovie's movie renderer on a GLTextureView (com.hw.photomovie.render, not
// served): it attaches itself to the view and draws nothing.
package com.hw.photomovie.render;

public class GLTextureMovieRender {
    private final GLTextureView textureView;

    public GLTextureMovieRender(GLTextureView textureView) {
        this.textureView = textureView;
        textureView.setMovieRender(this);
    }

    public GLTextureView getTextureView() {
        return textureView;
    }
}
