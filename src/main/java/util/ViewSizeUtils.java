package util;

import android.view.View;
import android.view.ViewGroup;

public class ViewSizeUtils {
    /** Gives the view the width and a height of width / ratio (1.0f makes it square). */
    public static void setViewSize(View view, int width, float ratio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, (int) (width / ratio));
        }
        params.width = width;
        params.height = (int) (width / ratio);
        view.setLayoutParams(params);
    }
}
