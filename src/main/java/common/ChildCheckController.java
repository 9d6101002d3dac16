/*
 * Applies a child's check toggle to its CheckedExpandableGroup, looked up through the shared
 * ExpandableList. It then reports the flat row range of that group's children, so an adapter can
 * redraw them. Both methods resolve the group from an already unflattened position.
 */
package common;

import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;

import listener.OnChildrenCheckStateChangedListener;

/**
 * Keeps the check state of the children of CheckedExpandableGroups and asks for their rows to be redrawn.
 */
public class ChildCheckController {
    public ExpandableList expandableList;
    public OnChildrenCheckStateChangedListener childrenUpdateListener;

    public ChildCheckController(ExpandableList expandableList, OnChildrenCheckStateChangedListener listener) {
        this.expandableList = expandableList;
        this.childrenUpdateListener = listener;
    }

    public void onChildCheckChanged(boolean checked, ExpandableListPosition listPos) {
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.groups.get(listPos.groupPos);
        group.onChildClicked(listPos.childPos, checked);
        // The children start one row below their group's header. For example, a group whose header
        // is at flat row 4 and has 3 children reports (5, 3).
        if (childrenUpdateListener != null) {
            childrenUpdateListener.updateChildrenCheckState(
                    expandableList.getFlattenedGroupIndex(listPos.groupPos) + 1, group.getItemCount());
        }
    }

    public boolean isChildChecked(ExpandableListPosition listPos) {
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.groups.get(listPos.groupPos);
        return group.isChildChecked(listPos.childPos);
    }
}
