package com.ixviria.android.videoclip;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import pl.droidsonroids.gif.GifImageView;

/** What several tests share: the sample video, text in a view tree, and the GIF view's shadow. */
public final class TestMedia {

    /** Copies src/test/resources/sample.mp4 (3 s, 160x120, 10 fps, H.264 + AAC) to the file. */
    static File copySample(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = TestMedia.class.getResourceAsStream("/sample.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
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
