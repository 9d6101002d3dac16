package com.woodpecker.video.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixviria.android.videoclip.R;

/**
 * Stand-in for the unserved woodpecker player's "playback completed" layer: shown by the
 * controller when the video ends; its view holds the share button (R.id.sharer).
 */
public class CustomCompleteView extends FrameLayout {

    private final View view;

    public CustomCompleteView(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.layout_complete_view, this, false);
        addView(view);
    }

    public View getView() {
        return view;
    }
}
