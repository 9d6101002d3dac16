/*
 * Runs the video processor and the GIF classes against a copied sample clip under Robolectric,
 * then checks each result by parsing the file it wrote. setUp copies sample.mp4 into the app's
 * external files folder before every test. The speed and reverse tests measure their output in two
 * ways: seconds reads MP4 track durations through mp4parser, and frame plus distance compare
 * JCodec luma planes. The GIF test registers solid-colour frames with the shadow metadata
 * retriever, sends them through the extractor and the encoder, and reads the written GIF back with
 * ImageIO.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import utils.GifEncoder;
import utils.GifFrameExtractor;
import video.VideoProcessor;

/** The rules the montage and star edit jobs rest on: the processor and the GIF classes. */
@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {

    private Context context;
    private File dir;
    private File sample;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = context.getExternalFilesDir(null);
        sample = new File(dir, "sample.mp4");
        // A fresh copy before each test means every test reads the same input, whatever earlier
        // tests wrote into the same folder.
        TestMedia.copySample(sample);
    }

    /**
     * Returns the duration of the first track whose handler matches ("vide" or "soun") as duration
     * divided by timescale. For example, 90000 units at timescale 90000 gives 1.0. With no
     * matching track it returns -1, which fails any assertion that expects a positive length.
     */
    private static double seconds(String path, String handler) throws Exception {
        for (Track track : MovieCreator.build(path).getTracks()) {
            if (handler.equals(track.getHandler())) {
                return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        return -1;
    }

    @Test
    public void speedDividesTheRangeDuration() throws Exception {
        String out = new File(dir, "speed_video.mp4").getPath();
        VideoProcessor.processor(context).input(Uri.parse(sample.getPath())).output(out)
                .startTimeMs(0).endTimeMs(2000).speed(2f).changeAudioSpeed(true).process();
        // The range is 0 to 2000 ms played at speed 2, so 2 s / 2 gives 1 s. The audio check
        // allows a wider tolerance of 0.1.
        assertEquals(1.0, seconds(out, "vide"), 0.05);
        assertEquals(1.0, seconds(out, "soun"), 0.1);
    }

    private static Picture frame(File file, int n) throws Exception {
        return FrameGrab.getFrameFromFile(file, n);
    }

    /**
     * Sums the absolute byte differences over plane 0, up to the shorter array's length. A smaller
     * sum means two pictures look more alike.
     */
    private static long distance(Picture a, Picture b) {
        byte[] x = a.getPlaneData(0);
        byte[] y = b.getPlaneData(0);
        long sum = 0;
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            sum += Math.abs(x[i] - y[i]);
        }
        return sum;
    }

    @Test
    public void reverseRunsTheFramesBackwards() throws Exception {
        File out = new File(dir, "revert_video.mp4");
        VideoProcessor.reverseVideo(context, new VideoProcessor.VideoSource(context, Uri.parse(sample.getPath())),
                out.getPath(), true, null);
        // The reversed output is expected to last 3 s, the same length as the sample.
        assertEquals(3.0, seconds(out.getPath(), "vide"), 0.05);
        Picture first = frame(out, 0);
        Picture last = frame(out, 29);
        // The reversed clip's first frame should be closer to the sample's frame 29 than to its
        // frame 0, and its frame 29 closer to the sample's frame 0. This shows the order is
        // flipped and not merely copied.
        assertTrue(distance(first, frame(sample, 29)) < distance(first, frame(sample, 0)));
        assertTrue(distance(last, frame(sample, 0)) < distance(last, frame(sample, 29)));
    }

    @Test
    public void gifOfTheRangeHasEveryFrameAndLoops() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Frames are placed at 1000, 1500, 2000 and 2500 ms. The retriever takes microseconds,
            // hence the extra ×1000.
            ShadowMediaMetadataRetriever.addFrame(sample.getPath(), (1000 + i * 500) * 1000L, bitmap);
        }
        GifFrameExtractor extractor = new GifFrameExtractor();
        extractor.setFrameRate(2);
        // At 2 fps over the range 1 to 3, which lines up with the registered frame times, the
        // extractor should take (3 − 1) × 2 = 4 frames.
        extractor.setTimeRange(1, 3);
        List<Bitmap> frames = extractor.extractFrames(sample.getPath());
        assertEquals(4, frames.size());

        File gif = new File(dir, "gif/swallow.gif");
        GifEncoder encoder = new GifEncoder();
        // The first frame is given before start(), and only the remaining frames go through
        // addFrame, so no frame is written twice.
        encoder.setFirstFrame(frames.get(0));
        encoder.start(gif.getPath());
        for (int i = 1; i < frames.size(); i++) {
            encoder.addFrame(frames.get(i));
        }
        encoder.finish();

        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            assertEquals(4, reader.getNumImages(true));
            // Masking with 0xFFFFFF drops alpha. Frame 0 red and frame 2 blue shows that the
            // frames keep their order.
            assertEquals(0xFF0000, reader.read(0).getRGB(5, 5) & 0xFFFFFF);
            assertEquals(0x0000FF, reader.read(2).getRGB(5, 5) & 0xFFFFFF);
        }
        // NETSCAPE2.0 marks the GIF looping extension. ISO-8859-1 maps every byte to exactly one
        // char, so the ASCII search works on binary data.
        assertTrue(new String(Files.readAllBytes(gif.toPath()), StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
    }
}
