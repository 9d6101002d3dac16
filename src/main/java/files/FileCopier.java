package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file or a stream to a file, creating the target's parent directories.
 */
public class FileCopier {

    public static void copyFile(File source, File target) throws IOException {
        copyStreamToFile(new FileInputStream(source), target);
    }

    /**
     * Closes the stream when done.
     */
    public static void copyStreamToFile(InputStream inputStream, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
