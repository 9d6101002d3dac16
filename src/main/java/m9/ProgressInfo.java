package m9;

/**
 * One frame of the thumbnail strip: the saved image file.
 */
public class ProgressInfo {
    public final String path;

    public ProgressInfo(String path) {
        this.path = path;
    }
}
