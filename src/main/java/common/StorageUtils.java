package common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    /**
     * A new empty file in the app's external Movies folder, named by the time, or null if it
     * cannot be created.
     */
    public static File createFile(Context context, String extension) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "VID_" + System.currentTimeMillis() + extension);
        try {
            file.getParentFile().mkdirs();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
