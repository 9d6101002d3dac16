// Replaces com.warkiz.widget.OnSeekChangeListener (IndicatorSeekBar, not served).
package com.warkiz.widget;

/**
 * Callbacks for each change of value, and for touch start and end.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
