package utils;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * A content Uri for a file, served by the app's FileProvider (authority "<package>.authority"),
 * to share it with other apps.
 */
public class FileUriUtils {

    public static Uri getUri(File file) {
        Application app = Utils.getApp();
        return FileProvider.getUriForFile(app, app.getPackageName() + ".authority", file);
    }
}
