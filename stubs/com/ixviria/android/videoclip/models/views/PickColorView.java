// Stand-in for the colour-picker library's wheel view (library not served): a square that shows
// the chosen colour; the wheel type is kept.
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.view.View;

public class PickColorView extends View {
    public WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    public PickColorView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
