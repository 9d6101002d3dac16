// Replaces com.mylhyl.circledialog.params.DialogParams (circleDialog, not served): the dialog's look.
package com.mylhyl.circledialog.params;

public class DialogParams {
    /** Dialog width in pixels; 0 keeps the default (80 % of the screen). */
    public float width;
    /** Background colour of the dialog card. */
    public int backgroundColor = 0xFFFFFFFF;
}
