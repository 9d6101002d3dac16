/*
 * Deletes paths through FileUtils.delete; deleteDirectory and deleteFile make the same call and
 * return its success flag.
 */
package backup;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;

/**
 * Deletes backup files and folders.
 */
public class BackupRemover {

    public final Context context;

    public BackupRemover(Context context) {
        this.context = context;
    }

    public boolean deleteDirectory(String path) {
        return FileUtils.delete(path);
    }

    public boolean deleteFile(String path) {
        return FileUtils.delete(path);
    }
}
