// Replaces com.mylhyl.circledialog.params.TextParams (circleDialog, not served): the body text's look.
package com.mylhyl.circledialog.params;

import android.view.Gravity;

public class TextParams {
    /** Left, top, right, bottom padding in pixels. */
    public int[] padding;
    public int textSize = 16;
    public int textColor = 0xFF333333;
    public int gravity = Gravity.CENTER;
}
