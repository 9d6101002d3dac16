// Stand-in for the ucrop library (com.yalantis.ucrop, not served); see the class comment.
package com.yalantis.ucrop.util;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.utils.PictureFileUtils;

/**
 * Stand-in for ucrop's FileUtils (ucrop is not served): the file path behind a Uri, handed on to
 * the picture selector's PictureFileUtils.getPath.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        return PictureFileUtils.getPath(context, uri);
    }
}
