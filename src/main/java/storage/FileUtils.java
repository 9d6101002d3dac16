package storage;

import android.os.Environment;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Where backups live: in the app's own external folder (scoped storage) or in a folder of the
 * shared storage (legacy storage).
 */
public class FileUtils {

    public static File getScopedFile(String name) {
        return new File(Utils.getApp().getExternalFilesDir("backup"), name);
    }

    public static File getStorageFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "VideoClip/backup/" + name);
    }
}
