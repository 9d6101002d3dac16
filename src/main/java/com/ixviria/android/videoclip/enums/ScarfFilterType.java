/*
 * Lists ten filter choices: none, four named effects, and LUT1 to LUT5.
 */
package com.ixviria.android.videoclip.enums;

public enum ScarfFilterType {
    NONE, CAMEO, GRAY, KUWAHARA, SNOW, LUT1, LUT2, LUT3, LUT4, LUT5
}
