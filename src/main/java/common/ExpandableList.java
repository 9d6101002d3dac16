/*
 * Holds the groups plus one expanded flag per group, all collapsed at first. It converts between
 * the flat row positions a RecyclerView uses and group/child positions. Every method recomputes by
 * walking the groups, so results follow the flags as soon as they change.
 */
package common;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

import java.util.List;

/**
 * The groups of an expandable list and which of them are expanded; maps flat rows (a header, then
 * the children of an expanded group) to groups and children.
 */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        // The flag array is sized once, here, from the group count at construction.
        expandedGroupIndexes = new boolean[groups.size()];
    }

    private int numberOfVisibleItemsInGroup(int group) {
        return expandedGroupIndexes[group] ? groups.get(group).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += numberOfVisibleItemsInGroup(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int adapted = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            int groupItemCount = numberOfVisibleItemsInGroup(i);
            // Suppose group 0 is expanded with 2 children and group 1 is collapsed. Then flat 0 is
            // group 0's header, flats 1 and 2 are its children 0 and 1, and flat 3 is group 1's
            // header. Positions past the last row fall through to the exception.
            if (adapted == 0) {
                return new ExpandableListPosition(i, -1, ExpandableListPosition.GROUP);
            } else if (adapted < groupItemCount) {
                return new ExpandableListPosition(i, adapted - 1, ExpandableListPosition.CHILD);
            }
            adapted -= groupItemCount;
        }
        throw new RuntimeException("Unknown state");
    }

    /** Flat position of a group's header. */
    public int getFlattenedGroupIndex(int groupIndex) {
        int runningTotal = 0;
        for (int i = 0; i < groupIndex; i++) {
            runningTotal += numberOfVisibleItemsInGroup(i);
        }
        return runningTotal;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition listPosition) {
        return groups.get(listPosition.groupPos);
    }
}
