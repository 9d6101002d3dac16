/*
 * Callback receiving a checkable item and its new checked state.
 */
package app.listener;

import widget.CheckableItem;

public interface CheckListener extends ItemListener {
    void onCheckChanged(CheckableItem v, boolean checked);
}
