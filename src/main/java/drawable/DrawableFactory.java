package drawable;

import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {
    /** A rounded rectangle filled with fillColor, with a stroke of strokeWidth px in strokeColor. */
    public static GradientDrawable createBackground(int fillColor, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
