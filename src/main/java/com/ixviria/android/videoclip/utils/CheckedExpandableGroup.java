/*
 * Keeps one check flag per child, sized once from getItemCount, which is 0 when items is null. The
 * array never grows, so child indexes must stay below the count at construction; subclasses decide
 * which flags a click sets.
 */
package com.ixviria.android.videoclip.utils;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

import java.util.Arrays;
import java.util.List;

/**
 * An expandable group whose children carry a check state; subclasses decide what a click checks.
 */
public abstract class CheckedExpandableGroup extends ExpandableGroup {
    public boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[getItemCount()];
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void clearSelections() {
        Arrays.fill(selectedChildren, false);
    }

    /**
     * LakeFilter, for example, clears all flags and then checks the clicked child.
     */
    public abstract void onChildClicked(int childIndex, boolean checked);
}
