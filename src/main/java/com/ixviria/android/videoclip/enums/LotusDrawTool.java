/*
 * Lists eleven drawing tool kinds, from freehand pen to two pentagram variants.
 */
package com.ixviria.android.videoclip.enums;

public enum LotusDrawTool {
    PEN, LINE, ARROW, RECTANGLE,
    ROUNDRECT, CIRCLE, ELLIPSE, TRIANGLE,
    KLINE, PENTAGRAM_FIRST, PENTAGRAM_SECOND
}
