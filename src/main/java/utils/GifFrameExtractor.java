package utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the frames of a time range of a video at a frame rate, for a GIF.
 */
public class GifFrameExtractor {

    /** Frames are scaled down so their longer side is at most this many pixels. */
    private static final int MAX_SIDE = 320;

    private int frameRate = 10;
    private int startSec;
    private int endSec;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate > 0 ? frameRate : 10;
    }

    public void setTimeRange(int startSec, int endSec) {
        this.startSec = startSec;
        this.endSec = endSec;
    }

    /**
     * One frame every 1000 / frameRate ms from the start of the range until its end, and at least
     * the frame at its start.
     */
    public List<Bitmap> extractFrames(String path) {
        List<Bitmap> frames = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long endMs = endSec * 1000L;
            for (int i = 0; ; i++) {
                long timeMs = startSec * 1000L + i * 1000L / frameRate;
                if (i > 0 && timeMs >= endMs) {
                    break;
                }
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame != null) {
                    frames.add(scale(frame));
                }
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return frames;
    }

    private static Bitmap scale(Bitmap frame) {
        int side = Math.max(frame.getWidth(), frame.getHeight());
        if (side <= MAX_SIDE) {
            return frame;
        }
        float ratio = (float) MAX_SIDE / side;
        return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * ratio)),
                Math.max(1, Math.round(frame.getHeight() * ratio)), true);
    }
}
