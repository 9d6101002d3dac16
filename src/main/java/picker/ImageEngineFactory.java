/*
 * Supplies the picture selector with a Glide-backed ImageEngine, and each call to create builds a
 * new one. Every load method first asks ActivityStateChecker whether the context is still alive
 * and skips the load if it is not. Full images load as given or capped at a requested size. Album
 * covers and grid cells share one 200 x 200 centre-cropped path. Pausing and resuming are passed
 * on to Glide's request manager for the context.
 */
package picker;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picture selector's image loading, done by Glide.
 */
public class ImageEngineFactory {

    public static ImageEngine create() {
        return new ImageEngine() {
            @Override
            public void loadImage(Context context, String url, ImageView imageView) {
                if (ActivityStateChecker.isContextAlive(context)) {
                    Glide.with(context).load(url).into(imageView);
                }
            }

            @Override
            public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
                if (ActivityStateChecker.isContextAlive(context)) {
                    // override caps the decoded size at maxWidth x maxHeight, so a large image is
                    // not decoded at full resolution.
                    Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
                }
            }

            @Override
            public void loadAlbumCover(Context context, String url, ImageView imageView) {
                loadGridImage(context, url, imageView);
            }

            @Override
            public void loadGridImage(Context context, String url, ImageView imageView) {
                if (ActivityStateChecker.isContextAlive(context)) {
                    Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
                }
            }

            @Override
            public void pauseRequests(Context context) {
                Glide.with(context).pauseRequests();
            }

            @Override
            public void resumeRequests(Context context) {
                Glide.with(context).resumeRequests();
            }
        };
    }
}
