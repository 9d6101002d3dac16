/*
 * Splits file extensions off paths and publishes pictures and videos to shared storage. On Android
 * 10 and later, files go through MediaStore with a relative path. On earlier versions, they are
 * written straight to public folders and handed to the media scanner. Errors while writing are
 * printed, not thrown.
 */
package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import files.FileCopier;

/**
 * File name extensions, and saving pictures and videos where the gallery shows them.
 */
public class FileExtensionUtils {

    /**
     * The extension of the last path segment with its dot (".mp4"), or "" when it has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash: "clip.mp4" gives ".mp4", "/a.b/clip" gives "",
        // and a trailing dot gives ".".
        return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
    }

    /**
     * Saves the bitmap as Pictures/shoreal/<time><extension> in shared storage; format is a
     * Bitmap.CompressFormat name ("JPEG", "PNG", "WEBP").
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String extension, String format) {
        // An unknown name throws IllegalArgumentException here, outside the try, so the caller
        // receives it.
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.valueOf(format);
        String name = System.currentTimeMillis() + extension;
        String relativePath = Environment.DIRECTORY_PICTURES + "/shoreal";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                // E.g. "JPEG" gives "image/jpeg".
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + format.toLowerCase(Locale.US));
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                ContentResolver resolver = context.getContentResolver();
                // MediaStore places the new row under Pictures/shoreal through RELATIVE_PATH, so
                // no file path is needed.
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    bitmap.compress(compressFormat, 100, out);
                }
            } else {
                // The same folder is built as a real path for older versions and created if
                // missing.
                File file = new File(new File(Environment.getExternalStorageDirectory(), relativePath), name);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(compressFormat, 100, out);
                }
                // Scanning lets the gallery index a file that was written directly.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android 10+: copies the video into shared Movies through MediaStore.
     */
    public static void saveVideoToMediaStore(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // The display name keeps the source file's name, and the MIME type is always video/mp4
        // whatever the extension.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before Android 10: copies the video to the public Movies folder under the given name and
     * lets the media scanner index it.
     */
    public static void saveVideoToAlbum(Context context, File video, String name) {
        // E.g. name "trip" with video "out.mp4" gives Movies/trip.mp4, keeping the source
        // extension.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                name + getExtension(video.getName()));
        try {
            FileCopier.copyFile(video, target);
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
