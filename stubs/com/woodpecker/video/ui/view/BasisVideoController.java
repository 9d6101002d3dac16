package com.woodpecker.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.woodpecker.video.player.QiqiPlayer;

/**
 * Stand-in for the unserved woodpecker player's controller: the layer over the picture holding the
 * thumbnail (shown until playback starts), a title and the control views added to it. The player
 * (QiqiPlayer) tells it the play state, and it shows the complete view when the video ends.
 */
public class BasisVideoController extends FrameLayout {

    private final ImageView thumb;
    private TextView titleView;
    private boolean enableOrientation = true;

    public BasisVideoController(Context context) {
        this(context, null);
    }

    public BasisVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Kept only: this stand-in does not follow the device sensor. */
    public void setEnableOrientation(boolean enableOrientation) {
        this.enableOrientation = enableOrientation;
    }

    public TextView getTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setTextColor(Color.WHITE);
        }
        return titleView;
    }

    /** Adds the standard components: the title bar on top. */
    public void initControlComponents() {
        TextView title = getTitleView();
        if (title.getParent() == null) {
            addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void addControlComponent(View... components) {
        for (View component : components) {
            if (component instanceof CustomCompleteView) {
                component.setVisibility(GONE);
            }
            addView(component, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public ImageView getThumb() {
        return thumb;
    }

    /** Called by the player: the thumbnail goes once playing, the complete view shows at the end. */
    public void setPlayState(int playState) {
        if (playState == QiqiPlayer.STATE_PLAYING) {
            thumb.setVisibility(GONE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CustomCompleteView) {
                child.setVisibility(playState == QiqiPlayer.STATE_PLAYBACK_COMPLETED ? VISIBLE : GONE);
            }
        }
    }
}
