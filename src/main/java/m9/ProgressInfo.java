package m9;

/**
 * One frame of the thumbnail strip: the saved image file and its time in the video.
 */
public class ProgressInfo {
    public final String path;
    public final long timeMs;

    public ProgressInfo(String path, long timeMs) {
        this.path = path;
        this.timeMs = timeMs;
    }
}
