/*
 * Flips the expanded flags held in a shared ExpandableList and reports the flat rows that appeared
 * or vanished to an ExpandCollapseCallback, so an adapter can insert or remove them. The
 * group-based public methods find the group with indexOf and act only when its state actually
 * changes. toggleGroup starts from the flat position of a clicked header instead.
 */
package common;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

import listener.ExpandCollapseCallback;

/**
 * Expands and collapses the groups of an ExpandableList and tells the callback which rows changed.
 */
public class ExpandCollapseController {
    public ExpandableList expandableList;
    public ExpandCollapseCallback listener;

    public ExpandCollapseController(ExpandableList expandableList, ExpandCollapseCallback listener) {
        this.expandableList = expandableList;
        this.listener = listener;
    }

    private void collapseGroup(int groupPos) {
        expandableList.expandedGroupIndexes[groupPos] = false;
        if (listener != null) {
            // A header's flat position depends only on the groups before it, so clearing the flag
            // first does not shift the range. A header at 4 with 3 children reports rows 5 to 7.
            listener.onGroupCollapsed(expandableList.getFlattenedGroupIndex(groupPos) + 1,
                    expandableList.groups.get(groupPos).getItemCount());
        }
    }

    private void expandGroup(int groupPos) {
        expandableList.expandedGroupIndexes[groupPos] = true;
        if (listener != null) {
            listener.onGroupExpanded(expandableList.getFlattenedGroupIndex(groupPos) + 1,
                    expandableList.groups.get(groupPos).getItemCount());
        }
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        // The lookup depends on the group's equals. A group that is not in the list gives -1, and
        // indexing the array with -1 throws.
        int groupIndex = expandableList.groups.indexOf(group);
        return expandableList.expandedGroupIndexes[groupIndex];
    }

    public void expandGroup(ExpandableGroup group) {
        int groupIndex = expandableList.groups.indexOf(group);
        if (!expandableList.expandedGroupIndexes[groupIndex]) {
            expandGroup(groupIndex);
        }
    }

    public void collapseGroup(ExpandableGroup group) {
        int groupIndex = expandableList.groups.indexOf(group);
        if (expandableList.expandedGroupIndexes[groupIndex]) {
            collapseGroup(groupIndex);
        }
    }

    /** Toggles the group whose header is at flatPos; returns whether it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        ExpandableListPosition listPos = expandableList.getUnflattenedPosition(flatPos);
        boolean expanded = expandableList.expandedGroupIndexes[listPos.groupPos];
        if (expanded) {
            collapseGroup(listPos.groupPos);
        } else {
            expandGroup(listPos.groupPos);
        }
        return !expanded;
    }
}
