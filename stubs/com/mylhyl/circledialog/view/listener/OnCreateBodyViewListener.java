// Replaces com.mylhyl.circledialog.view.listener.OnCreateBodyViewListener (circleDialog, not served).
package com.mylhyl.circledialog.view.listener;

import com.mylhyl.circledialog.CircleViewHolder;

/**
 * Gets a holder for finding views in the body layout.
 */
public interface OnCreateBodyViewListener {
    void onCreateBodyView(CircleViewHolder viewHolder);
}
