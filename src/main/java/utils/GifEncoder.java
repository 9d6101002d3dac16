package utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as an animated GIF that loops forever; the encoding is done by
 * com.squareup.gifencoder. The first frame sets the GIF's size.
 */
public class GifEncoder {

    /** The callers pass no frame rate here: 100 ms per frame is their default 10 fps. */
    private static final long FRAME_DELAY_MS = 100;

    private Bitmap firstFrame;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private final ImageOptions options = new ImageOptions().setDelay(FRAME_DELAY_MS, TimeUnit.MILLISECONDS);

    public void setFirstFrame(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    /** Opens the GIF file and writes the first frame. */
    public void start(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            encoder = new com.squareup.gifencoder.GifEncoder(out, firstFrame.getWidth(), firstFrame.getHeight(), 0);
            addFrame(firstFrame);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void addFrame(Bitmap frame) {
        int width = firstFrame.getWidth();
        int height = firstFrame.getHeight();
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        try {
            encoder.addImage(pixels, width, options);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the GIF trailer and closes the file. */
    public void finish() {
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
