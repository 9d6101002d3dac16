// Replaces com.mylhyl.circledialog.params.TitleParams (circleDialog, not served): the title's look.
package com.mylhyl.circledialog.params;

import android.view.Gravity;

public class TitleParams {
    /** Left, top, right, bottom padding in pixels. */
    public int[] padding;
    /** Height in pixels; 0 wraps the text. */
    public int height;
    /** Text size in sp. */
    public int textSize = 18;
    public int textColor = 0xFF000000;
    public int gravity = Gravity.CENTER;
    /** Typeface style, e.g. Typeface.BOLD. */
    public int styleText;
}
