// Stand-in for PhotoMovie's movie player (com.hw.photomovie, not served). It renders nothing: it
// keeps the movie, renderer and music it is given and reports its states (prepared, playing).
package com.hw.photomovie;

import android.content.Context;
import android.net.Uri;

import com.hw.photomovie.render.GLTextureMovieRender;

public class PhotoMoviePlayer {

    public interface OnPreparedListener {
        void onPrepared(PhotoMoviePlayer player);
    }

    private final Context context;
    private GLTextureMovieRender movieRender;
    private PhotoMovie movie;
    private Uri music;
    private boolean loop;
    private boolean prepared;
    private boolean playing;
    private OnPreparedListener preparedListener;

    public PhotoMoviePlayer(Context context) {
        this.context = context;
    }

    public void setMovieRenderer(GLTextureMovieRender movieRender) {
        this.movieRender = movieRender;
    }

    public void setDataSource(PhotoMovie movie) {
        this.movie = movie;
        prepared = false;
        playing = false;
    }

    public void setMusic(Context context, Uri music) {
        this.music = music;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Prepared at once when a movie with pictures is set. */
    public void prepare() {
        prepared = movie != null && !movie.getPhotos().isEmpty();
        if (prepared && preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    public void start() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        stop();
        prepared = false;
        movie = null;
    }
}
