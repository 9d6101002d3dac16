// Stand-in for the colour-picker library's wheel view (library not served): a square that shows
// the chosen colour; its wheel types are named for the dialog builder.
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
import android.view.View;

public class PickColorView extends View {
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
