package com.kproduce.roundcorners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the unserved roundcorners library's LinearLayout with rounded corners: a plain
 * LinearLayout (the layouts give it a rounded background shape).
 */
public class RoundLinearLayout extends LinearLayout {

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
