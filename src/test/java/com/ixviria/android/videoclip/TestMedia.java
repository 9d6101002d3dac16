package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.droidsonroids.gif.GifImageView;

/** What several tests share: the sample video and music, text in a view tree, and the GIF view's shadow. */
public final class TestMedia {

    /** Copies src/test/resources/sample.mp4 (3 s, 160x120, 10 fps, H.264 + AAC, with ffmpeg's edit lists). */
    static File copySample(File file) throws IOException {
        return copy("/sample.mp4", file);
    }

    /** Copies src/test/resources/music.mp3 (1.5 s, 32 kHz mono, behind an ID3v2 tag as most MP3 files are). */
    static File copyMusic(File file) throws IOException {
        return copy("/music.mp3", file);
    }

    private static File copy(String resource, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = TestMedia.class.getResourceAsStream(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The file's sound is the MP3's frames as a player decodes them: MPEG audio (0x6B) in a filled decoder config. */
    static void assertMp3Sound(String path) throws Exception {
        for (Track track : MovieCreator.build(path).getTracks()) {
            if ("soun".equals(track.getHandler())) {
                AudioSampleEntry entry = (AudioSampleEntry) track.getSampleEntries().get(0);
                ESDescriptor es = entry.getBoxes(ESDescriptorBox.class).get(0).getEsDescriptor();
                assertEquals(0x6B, es.getDecoderConfigDescriptor().getObjectTypeIndication());
                for (Sample sample : track.getSamples()) {
                    assertEquals(entry, sample.getSampleEntry());
                    assertEquals(0xFFE0, sample.asByteBuffer().getShort(0) & 0xFFE0); // an MPEG audio frame
                }
                return;
            }
        }
        fail("no sound in " + path);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The GIF view's decoder is native code a device has; here it only keeps what it is shown. */
    @Implements(value = GifImageView.class, isInAndroidSdk = false)
    public static class ShadowGifImageView extends ShadowView {
        static Uri shown;

        @Implementation
        protected void setImageURI(Uri uri) {
            shown = uri;
        }
    }
}
