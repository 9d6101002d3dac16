// Stand-in for GPUVideo's GPUMp4Composer (library not served; its real job is a GL re-encode of
// every frame through the filter). This stand-in remuxes the input's tracks with org.mp4parser on
// a worker thread into a valid MP4: rotation and flips go into the video track's display matrix,
// mute drops the audio tracks, the filter and fill mode are only kept. It reports progress,
// completion and failure to the listener.
package com.daasuu.gpuv.composer;

import com.daasuu.gpuv.egl.filter.GlFilter;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.support.Matrix;

import java.io.FileOutputStream;

public class GPUMp4Composer {
    public final String srcPath;
    public final String destPath;
    public Rotation rotation = Rotation.NORMAL;
    public boolean flipHorizontal, flipVertical, mute;
    public FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    public GlFilter filter;
    public Listener listener;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public GPUMp4Composer flipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public GPUMp4Composer flipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        return this;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public GPUMp4Composer start() {
        new Thread(this::compose, "GPUMp4Composer").start();
        return this;
    }

    private void compose() {
        try {
            Movie source = MovieCreator.build(srcPath);
            Movie movie = new Movie();
            double rad = Math.toRadians(rotation.getRotation());
            double cos = Math.round(Math.cos(rad)), sin = Math.round(Math.sin(rad));
            double fh = flipHorizontal ? -1 : 1, fv = flipVertical ? -1 : 1;
            for (Track track : source.getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    if (mute) {
                        continue;
                    }
                } else if ("vide".equals(track.getHandler())) {
                    track.getTrackMetaData().setMatrix(new Matrix(fh * cos, fv * sin, fh * -sin, fv * cos, 0, 0, 1, 0, 0));
                }
                // Every sample, without the source's edit lists: mp4parser writes those in another timescale.
                movie.addTrack(new ClippedTrack(track, 0, track.getSamples().size()));
            }
            if (listener != null) {
                listener.onProgress(0.5);
            }
            Container out = new DefaultMp4Builder().build(movie);
            try (FileOutputStream fos = new FileOutputStream(destPath)) {
                out.writeContainer(fos.getChannel());
            }
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }
}
