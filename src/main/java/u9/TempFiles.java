/*
 * Gives a cache subfolder for timeline frames, created if missing, and deletes folder trees.
 */
package u9;

import android.content.Context;

import java.io.File;

/**
 * The scratch directory for the thumbnail frames of the editing screen.
 */
public class TempFiles {

    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "timeline_frames");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty folder. A plain file has
     * no listing and is deleted directly.
     */
    public static void deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }
}
