// Replaces com.ypx.imagepicker.bean.ImageItem (ypx image picker, not served): one picked or listed
// media file, known by its path. Only the members the project calls.
package com.ypx.imagepicker.bean;

import android.media.MediaMetadataRetriever;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class ImageItem {
    public String path;
    public long duration;
    public boolean press;

    public String getPath() {
        return path;
    }

    /** True when the file name's extension is a video type. */
    public boolean isVideo() {
        if (path == null) {
            return false;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.ROOT));
        return type != null && type.startsWith("video");
    }

    /** The video's length as mm:ss, read from the file the first time. */
    public String getDurationFormat() {
        if (duration == 0 && path != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return String.format(Locale.US, "%02d:%02d", duration / 60000, duration / 1000 % 60);
    }

    /** True while the item is the one being pressed/previewed. */
    public boolean isPress() {
        return press;
    }
}
