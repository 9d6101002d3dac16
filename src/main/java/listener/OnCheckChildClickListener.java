package listener;

import android.view.View;

import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;

/**
 * Told when a checkable child row is clicked, with its new check state, its group and its index there.
 */
public interface OnCheckChildClickListener {
    void onCheckChildClick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
