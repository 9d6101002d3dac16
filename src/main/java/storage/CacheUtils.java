package storage;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

public class CacheUtils {

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Deletes everything inside the folder, keeping the folder.
     */
    public static void deleteCache(Context context, String path) {
        FileUtils.deleteAllInDir(path);
    }
}
