package com.woodpecker.video.ui.view;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the unserved woodpecker player's gesture layer: a clickable view over the whole
 * picture; the screen sets what a tap does.
 */
public class CustomGestureView extends View {

    public CustomGestureView(Context context) {
        super(context);
        setClickable(true);
    }
}
