package com.ixviria.android.videoclip.models.entity;

import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;

import java.util.List;

/**
 * A group of the filter strip; one child at a time is checked.
 */
public class LakeFilter extends CheckedExpandableGroup {

    public LakeFilter(String title, List<SecondaryMenu> items) {
        super(title, items);
    }

    @Override
    public void onChildClicked(int childIndex, boolean checked) {
        clearSelections();
        if (checked) {
            checkChild(childIndex);
        }
    }
}
