// Replaces com.jaygoo.widget.SeekBar (jaygoo RangeSeekBar, not served): one thumb of the range bar.
package com.jaygoo.widget;

public class SeekBar {
    float progress;

    /** The thumb's value, within the bar's range. */
    public float getProgress() {
        return progress;
    }
}
