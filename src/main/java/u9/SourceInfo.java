/*
 * Wraps one MediaMetadataRetriever opened on a path at construction. Read the duration, then call
 * release once finished.
 */
package u9;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video's metadata: its duration in ms.
 */
public class SourceInfo {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public SourceInfo(String path) {
        retriever.setDataSource(path);
    }

    public String getDuration() {
        // The duration in milliseconds as a decimal string, or null when the file has none.
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
