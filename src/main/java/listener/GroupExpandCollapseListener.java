package listener;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

/**
 * Told when a group of an expandable list is expanded or collapsed.
 */
public interface GroupExpandCollapseListener {
    void onGroupExpanded(ExpandableGroup group);

    void onGroupCollapsed(ExpandableGroup group);
}
