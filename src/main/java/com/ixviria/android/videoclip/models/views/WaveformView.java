package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import y2.SoundFile;

/**
 * Draws the waveform of a SoundFile across the view's width, the part already played in another
 * colour, and the playback line. Positions are given in pixels of this view or in ms of the sound.
 */
public class WaveformView extends View {
    private final Paint wavePaint = new Paint();
    private final Paint playedPaint = new Paint();
    private final Paint linePaint = new Paint();
    private SoundFile soundFile;
    private int playbackPx = -1;
    private int playFinish;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#7FD4FF"));
        playedPaint.setColor(Color.parseColor("#FFB74D"));
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        playbackPx = -1;
    }

    private int durationMs() {
        return soundFile == null ? 0 : soundFile.getDurationMs();
    }

    /** The ms at pixel px. */
    public int getStartFrame(int px) {
        return getWidth() == 0 ? 0 : (int) ((long) px * durationMs() / getWidth());
    }

    /** The ms of the end of the sound. */
    public int getEndFrame() {
        return durationMs();
    }

    /** The pixel of ms. */
    public int positionToFrame(int ms) {
        return durationMs() == 0 ? 0 : (int) ((long) ms * getWidth() / durationMs());
    }

    /** The pixel of the playback line, or -1 for none. */
    public void setPlayback(int px) {
        playbackPx = px;
    }

    /** 1 once playback has reached the end, else 0. */
    public void setPlayFinish(int playFinish) {
        this.playFinish = playFinish;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || soundFile.getNumFrames() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int width = getWidth();
        int center = getHeight() / 2;
        for (int x = 0; x < width; x++) {
            int gain = gains[(int) ((long) x * gains.length / width)];
            // sqrt of a 16-bit sample is at most 181.
            float half = gain * center / 182f;
            boolean played = playFinish == 0 && playbackPx >= 0 && x < playbackPx;
            canvas.drawLine(x, center - half, x, center + half, played ? playedPaint : wavePaint);
        }
        if (playbackPx >= 0 && playFinish == 0) {
            canvas.drawLine(playbackPx, 0, playbackPx, getHeight(), linePaint);
        }
    }
}
