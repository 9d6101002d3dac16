/*
 * attachView must come first: it builds the filter and transition lists and the looping player.
 * setPictures and each transition change rebuild the movie, and the prepared listener starts it
 * again. A filter pick is only stored. generateVideo snapshots the pictures, colour and music,
 * encodes one still frame per picture on a worker thread, merges the music when one is set, and
 * opens the file in MediaActivity on the UI thread.
 */
package com.ixviria.android.videoclip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.PhotoMovieFactory;
import com.hw.photomovie.PhotoMoviePlayer;
import com.hw.photomovie.render.GLTextureMovieRender;
import com.hw.photomovie.render.GLTextureView;
import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.enums.ScarfFilterType;
import com.ixviria.android.videoclip.models.ui.MediaActivity;
import com.ixviria.android.videoclip.models.views.MovieFilterView;
import com.ixviria.android.videoclip.models.views.MovieTransferView;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import filter.FilterItem;
import mvp.ImagesToVideoView;
import toast.ToastHelper;
import util.LogUtils;
import video.VideoProcessor;

/**
 * Turns a list of pictures into a looping photo movie on the view's preview surface, applies the
 * filter, transition, background colour and music the user picks, and exports the movie as an MP4
 * that is then opened in MediaActivity.
 */
public class ImagesToVideoPresenter implements MovieFilterView.FilterCallback, MovieTransferView.TransferCallback {
    // Each picture stays this long on screen in the exported video.
    public static final int SECONDS_PER_PICTURE = 2;

    /**
     * Null after detachView; setAudioUri and generateVideo read it, so they need an attached view.
     */
    public ImagesToVideoView view;
    /**
     * Created in attachView; play, pause, isPlaying and the rebuild paths need it.
     */
    public PhotoMoviePlayer player;
    public GLTextureMovieRender movieRender;
    public PhotoMovie photoMovie;
    /**
     * Owned copy; the export copies it again before leaving the UI thread.
     */
    public List<String> pictures = new ArrayList<>();
    public PhotoMovieFactory.PhotoMovieType movieType = PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS;
    public ScarfFilterType movieFilter = ScarfFilterType.NONE;
    public Uri audioUri;
    /**
     * Read only by the export, where it fills the margins around each picture.
     */
    public int backgroundColor = Color.BLACK;

    public void attachView(ImagesToVideoView view) {
        this.view = view;
        Activity activity = view.getActivity();
        view.setFilterItems(createFilterItems(activity.getResources()));
        view.setTransferItems(createTransferItems(activity.getResources()));
        movieRender = new GLTextureMovieRender(view.getGlTextureView());
        // The player holds the application context, which outlives the activity.
        player = new PhotoMoviePlayer(activity.getApplicationContext());
        player.setMovieRenderer(movieRender);
        player.setLoop(true);
        // Each prepare, including one after a rebuild, starts playback, and setLoop keeps it
        // repeating.
        player.setOnPreparedListener(PhotoMoviePlayer::start);
    }

    private static List<FilterItem> createFilterItems(Resources resources) {
        String[] names = resources.getStringArray(R.array.movie_filter_names);
        List<FilterItem> items = new ArrayList<>();
        for (ScarfFilterType type : ScarfFilterType.values()) {
            // Names are indexed by ordinal, so the array needs at least one entry per enum
            // constant, in enum order.
            items.add(new FilterItem(R.drawable.movie_filter_icon, names[type.ordinal()], type));
        }
        return items;
    }

    private static List<TransferItem> createTransferItems(Resources resources) {
        String[] names = resources.getStringArray(R.array.movie_transfer_names);
        List<TransferItem> items = new ArrayList<>();
        for (PhotoMovieFactory.PhotoMovieType type : PhotoMovieFactory.PhotoMovieType.values()) {
            // Same ordinal rule for movie_transfer_names and PhotoMovieType.
            items.add(new TransferItem(R.drawable.movie_transfer_icon, names[type.ordinal()], type));
        }
        return items;
    }

    public void detachView() {
        view = null;
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /** Replaces the pictures and plays the movie rebuilt from them. */
    public void setPictures(List<String> pictures) {
        // Copied so later changes to the caller's list do not change the movie.
        this.pictures = new ArrayList<>(pictures);
        buildMovie();
    }

    private void buildMovie() {
        photoMovie = PhotoMovieFactory.generatePhotoMovie(pictures, movieType);
        player.setDataSource(photoMovie);
        player.prepare();
    }

    public void setAudioUri(Uri uri) {
        audioUri = uri;
        player.setMusic(view.getActivity(), uri);
    }

    public void setColor(int color) {
        backgroundColor = color;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void play() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    // Kept for the movie renderer; the PhotoMovie stand-in draws no GL filters.
    @Override
    public void onItemSelected(FilterItem item) {
        movieFilter = item.type;
    }

    @Override
    public void onItemSelected(TransferItem item) {
        movieType = item.type;
        // Rebuilds from the same pictures and restarts the preview with the new transition.
        buildMovie();
    }

    /**
     * Records the movie at the preview's size into the cache folder on a worker thread, then
     * opens the video in MediaActivity.
     */
    public void generateVideo() {
        Activity activity = view.getActivity();
        GLTextureView textureView = view.getGlTextureView();
        // Rounded down to even sizes, as 4:2:0 video needs; 721 x 1281 becomes 720 x 1280.
        int width = textureView.getWidth() / 2 * 2;
        int height = textureView.getHeight() / 2 * 2;
        // The millisecond timestamp gives each export its own name in the cache's movie folder.
        File output = new File(new File(activity.getCacheDir(), "movie"), "photo_movie_" + System.currentTimeMillis() + ".mp4");
        // Snapshots taken on the UI thread, so edits made during the export do not change it.
        List<String> photos = new ArrayList<>(pictures);
        int color = backgroundColor;
        Uri music = audioUri;
        pause();
        new Thread(() -> {
            boolean success = record(activity, photos, width, height, color, music, output);
            // Back on the UI thread to start the activity or show the failure toast.
            activity.runOnUiThread(() -> {
                if (success) {
                    Intent intent = new Intent(activity, MediaActivity.class);
                    // The finished file's path is passed under the "ginger_path" extra.
                    intent.putExtra("ginger_path", output.getAbsolutePath());
                    activity.startActivity(intent);
                } else {
                    ToastHelper.show(activity, activity.getString(R.string.images_export_failed), 0, 3);
                }
            });
        }).start();
    }

    private static boolean record(Context context, List<String> photos, int width, int height, int color, Uri music, File output) {
        output.getParentFile().mkdirs();
        // With music the encoder writes a silent temporary file, and the merge writes the final
        // name.
        File video = music == null ? output : new File(output.getParentFile(), "silent_" + output.getName());
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.writableChannel(video);
            // A rate of 1/2 frames per second shows each picture for two seconds; five pictures
            // make ten.
            AndroidSequenceEncoder encoder = new AndroidSequenceEncoder(channel, Rational.R(1, SECONDS_PER_PICTURE));
            for (String photo : photos) {
                encoder.encodeImage(drawFrame(photo, width, height, color));
            }
            // finish writes the container's index; without it the file is not playable.
            encoder.finish();
        } catch (Exception e) {
            LogUtils.e("photo movie export failed", e);
            return false;
        } finally {
            // Closed on both success and failure.
            NIOUtils.closeQuietly(channel);
        }
        if (music != null) {
            try {
                VideoProcessor.mergeAudio(context, new VideoProcessor.VideoSource(video.getAbsolutePath()),
                        new VideoProcessor.VideoSource(context, music), output.getAbsolutePath(),
                        0, photos.size() * SECONDS_PER_PICTURE * 1000, 100, 100, 0, 0);
                // The silent temporary file is removed once the merged file exists.
                video.delete();
            } catch (Exception e) {
                // Music the muxer cannot read: the video is kept without it.
                LogUtils.e("music not added to the photo movie", e);
                // Keeps the expected file name so the caller's path still points at a video.
                video.renameTo(output);
            }
        }
        // True whether or not the music was merged; only an encoding failure returns false.
        return true;
    }

    // The picture scaled to fit the frame, centred on the background colour.
    private static Bitmap drawFrame(String path, int width, int height, int color) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves the decode while the next halving still covers the frame in both directions: 4000
        // x 3000 into 720 x 1280 stops at 2, decoding 2000 x 1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = BitmapFactory.decodeFile(path, options);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(color);
        // Fit scale: 2000 x 1500 into 720 x 1280 gives min(0.36, 0.85) = 0.36, so 720 x 540 placed
        // at top 370.
        float scale = Math.min((float) width / picture.getWidth(), (float) height / picture.getHeight());
        int w = Math.round(picture.getWidth() * scale);
        int h = Math.round(picture.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(picture, null, new Rect(left, top, left + w, top + h), null);
        // The decoded picture is freed; only the composed frame goes to the encoder.
        picture.recycle();
        return frame;
    }
}
