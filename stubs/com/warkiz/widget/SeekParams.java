// Replaces com.warkiz.widget.SeekParams (IndicatorSeekBar, not served): what a seek reports.
package com.warkiz.widget;

public class SeekParams {
    public int progress;
    public float progressFloat;
    /** Text of the tick the thumb sits on (the value itself when the bar has no tick texts). */
    public String tickText;
}
