// Stand-in for PhotoMovie's movie renderer on a GLTextureView (com.hw.photomovie.render, not
// served): it keeps the view it renders to and draws nothing.
package com.hw.photomovie.render;

public class GLTextureMovieRender {
    private final GLTextureView textureView;

    public GLTextureMovieRender(GLTextureView textureView) {
        this.textureView = textureView;
    }
}
