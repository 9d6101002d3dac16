package listener;

import android.view.View;

/**
 * Told by a child row when its check state is toggled.
 */
public interface OnChildCheckChangeListener {
    void onChildCheckChanged(View view, boolean checked, int flatPos);
}
