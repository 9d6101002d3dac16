package listener;

/**
 * Told which flat rows appeared or went away when a group was expanded or collapsed.
 */
public interface ExpandCollapseCallback {
    void onGroupExpanded(int positionStart, int itemCount);

    void onGroupCollapsed(int positionStart, int itemCount);
}
