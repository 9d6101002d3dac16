// Stand-in for the ucrop library (com.yalantis.ucrop, not served); see the class comment.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for ucrop's UCrop (ucrop is not served): starts UCropActivity, which crops the source
 * picture to the options' shape and size and returns the destination Uri the way the picture
 * selector reads a crop result. Only the members the tree calls.
 */
public class UCrop {

    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_ASPECT_X = "com.yalantis.ucrop.AspectRatioX";
    public static final String EXTRA_ASPECT_Y = "com.yalantis.ucrop.AspectRatioY";
    public static final String EXTRA_MAX_WIDTH = "com.yalantis.ucrop.MaxSizeX";
    public static final String EXTRA_MAX_HEIGHT = "com.yalantis.ucrop.MaxSizeY";
    public static final String EXTRA_COMPRESS_FORMAT = "com.yalantis.ucrop.CompressionFormatName";

    /**
     * Read by UCropActivity to show the picture.
     */
    public static UCropImageEngine imageEngine;

    public final Uri source;
    public final Uri destination;
    public final ArrayList<String> dataSource;
    public Options options = new Options();

    public UCrop(Uri source, Uri destination, ArrayList<String> dataSource) {
        this.source = source;
        this.destination = destination;
        this.dataSource = dataSource;
    }

    public static UCrop of(Uri source, Uri destination, ArrayList<String> dataSource) {
        return new UCrop(source, destination, dataSource);
    }

    public UCrop withOptions(Options options) {
        this.options = options;
        return this;
    }

    public void setImageEngine(UCropImageEngine engine) {
        imageEngine = engine;
    }

    public void start(Context context, Fragment fragment, int requestCode) {
        Intent intent = new Intent(context, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(com.luck.picture.lib.config.CustomIntentKey.EXTRA_OUTPUT_URI, destination);
        intent.putExtra(EXTRA_ASPECT_X, options.aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, options.aspectY);
        intent.putExtra(EXTRA_MAX_WIDTH, options.maxWidth);
        intent.putExtra(EXTRA_MAX_HEIGHT, options.maxHeight);
        intent.putExtra(EXTRA_COMPRESS_FORMAT, options.compressFormat.name());
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class Options {
        public float aspectX;
        public float aspectY;
        public int maxWidth;
        public int maxHeight;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

        public void withAspectRatio(float x, float y) {
            aspectX = x;
            aspectY = y;
        }

        public void withMaxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            compressFormat = format;
        }
    }
}
