/*
 * Builds the ExoPlayer lazily on the first start from the Uri given to setUrl, and release drops
 * it so the next start builds a new one. Play states go to both the controller and the listener,
 * while player states (full screen, normal, error) go to the listener alone. Full screen moves the
 * inner container into the activity's decor view and back, so the picture and the controller move
 * together.
 */
package com.woodpecker.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoSize;
import com.woodpecker.video.ui.view.BasisVideoController;

import java.io.File;

import playback.PlayerStateListener;

/**
 * Stand-in for the unserved woodpecker video player view: only the members the app calls. It hands
 * playback on to ExoPlayer (served), draws into a TextureView inside an AspectRatioFrameLayout and
 * lays the controller over it.
 */
public class QiqiPlayer extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    private final FrameLayout container;
    private final AspectRatioFrameLayout aspectLayout;
    private final TextureView textureView;
    private ExoPlayer exoPlayer;
    private BasisVideoController controller;
    private PlayerStateListener stateListener;
    private Uri uri;
    private boolean looping;
    private boolean mute;
    private boolean fullScreen;

    public QiqiPlayer(Context context) {
        this(context, null);
    }

    public QiqiPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QiqiPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        aspectLayout = new AspectRatioFrameLayout(context);
        textureView = new TextureView(context);
        aspectLayout.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.addView(aspectLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(BasisVideoController videoController) {
        if (controller != null) {
            container.removeView(controller);
        }
        controller = videoController;
        if (controller != null) {
            container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** A plain file path, or a content://, file:// or android.resource:// Uri. */
    public void setUrl(String url) {
        if (url == null) {
            uri = null;
        } else if (url.contains("://")) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.fromFile(new File(url));
        }
    }

    public void setOnStateChangeListener(PlayerStateListener listener) {
        stateListener = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (exoPlayer != null) {
            exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
    }

    public void start() {
        if (exoPlayer == null) {
            if (uri == null) {
                reportPlayerState(STATE_ERROR);
                return;
            }
            exoPlayer = new ExoPlayer.Builder(getContext()).build();
            exoPlayer.setVideoTextureView(textureView);
            exoPlayer.addListener(playerListener);
            exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
            exoPlayer.setVolume(mute ? 0f : 1f);
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
            exoPlayer.prepare();
            reportPlayState(STATE_PREPARING);
        } else if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            exoPlayer.seekTo(0);
        }
        exoPlayer.play();
    }

    public void pause() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.pause();
            reportPlayState(STATE_PAUSED);
        }
    }

    /** Goes on after a pause; does nothing before the first start or after release. */
    public void resume() {
        if (exoPlayer != null && !exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() != Player.STATE_ENDED) {
            exoPlayer.play();
        }
    }

    /** Playing, or about to (started and not paused, ended or failed). */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() != Player.STATE_ENDED && exoPlayer.getPlayerError() == null;
    }

    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            reportPlayState(STATE_IDLE);
        }
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (exoPlayer != null) {
            exoPlayer.setVolume(mute ? 0f : 1f);
        }
    }

    /** 0 fits the picture in the view, 5 crops it to fill the view. */
    public void setScreenScaleType(int screenScaleType) {
        if (screenScaleType == 5) {
            aspectLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else {
            aspectLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /** Mirrors the picture left to right. */
    public void setMirrorRotation(boolean enable) {
        textureView.setScaleX(enable ? -1f : 1f);
    }

    /**
     * The current frame, unmirrored: the picture on screen, or, where none is drawn, the frame at
     * the current position read from the source.
     */
    public Bitmap doScreenShot() {
        Bitmap bitmap = textureView.isAvailable() ? textureView.getBitmap() : null;
        if (bitmap == null && uri != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if ("file".equals(uri.getScheme())) {
                    retriever.setDataSource(uri.getPath());
                } else {
                    retriever.setDataSource(getContext(), uri);
                }
                long positionUs = exoPlayer == null ? 0 : exoPlayer.getCurrentPosition() * 1000;
                bitmap = retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    /** Switches between the normal view and the picture filling the whole window. */
    public void toggleFullScreen() {
        if (fullScreen) {
            stopFullScreen();
        } else {
            startFullScreen();
        }
    }

    public void startFullScreen() {
        Activity activity = findActivity(getContext());
        if (fullScreen || activity == null) {
            return;
        }
        fullScreen = true;
        removeView(container);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        reportPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        Activity activity = findActivity(getContext());
        if (!fullScreen || activity == null) {
            return;
        }
        fullScreen = false;
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        reportPlayerState(PLAYER_NORMAL);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Back leaves full screen first: true when it did, so the screen stays open. */
    public boolean onBackPressed() {
        if (fullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void reportPlayState(int playState) {
        if (controller != null) {
            controller.setPlayState(playState);
        }
        if (stateListener != null) {
            stateListener.onPlayStateChanged(playState);
        }
    }

    private void reportPlayerState(int playerState) {
        if (stateListener != null) {
            stateListener.onPlayerStateChanged(playerState);
        }
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                reportPlayState(STATE_PLAYING);
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                reportPlayState(STATE_PLAYBACK_COMPLETED);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            reportPlayState(STATE_ERROR);
            reportPlayerState(STATE_ERROR);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            if (videoSize.width > 0 && videoSize.height > 0) {
                aspectLayout.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height);
            }
        }
    };
}
