// Replaces com.mylhyl.circledialog.view.listener.OnButtonClickListener (circleDialog, not served).
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnButtonClickListener {
    /** Returns true to close the dialog. */
    boolean onClick(View v);
}
