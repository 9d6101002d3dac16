/*
 * A background thread that pulls thumbnail frames from one video and passes their file paths to a
 * Handler, so the handler's thread receives each frame as soon as it is saved. Run it with
 * start(). release() makes the loop stop after the current frame and blocks any further messages.
 * The retriever is released whether the run ends normally or on an error, and an error ends the
 * loop early.
 */
package u9;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import m9.ProgressInfo;

/**
 * Saves count evenly spaced frames of [startMs, endMs] of a video, scaled to width x height, as
 * JPEG files in outDir, and posts each one to the handler as Message(what 0, ProgressInfo).
 */
public class WaveformLoader extends Thread {
    private final int width;
    private final int height;
    private final Handler handler;
    private final String videoPath;
    private final String outDir;
    private final long startMs;
    private final long endMs;
    private final int count;
    /**
     * volatile, so a release() called from another thread is seen by the running loop.
     */
    private volatile boolean released;

    public WaveformLoader(int width, int height, Handler handler, String videoPath, String outDir,
                          long startMs, long endMs, int count) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Spacing between frames: 0–10000 ms with count 10 gives a step of 1000, so frames are
            // taken at 0, 1000 … 9000. A count of 0 saves nothing.
            long step = (endMs - startMs) / Math.max(count, 1);
            for (int i = 0; i < count && !released; i++) {
                long timeMs = startMs + i * step;
                // The retriever takes microseconds and returns the nearest sync frame. A null
                // frame is skipped and sends no message, so fewer than count messages can arrive.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                // Files are named by time, so an equal time in the same folder overwrites the
                // earlier file.
                File file = new File(outDir, timeMs + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                // Checked again because release() may have come while the frame was being encoded.
                if (!released) {
                    handler.sendMessage(handler.obtainMessage(0, new ProgressInfo(file.getAbsolutePath())));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        released = true;
    }
}
