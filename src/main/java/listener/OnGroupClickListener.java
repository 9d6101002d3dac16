package listener;

/**
 * Told when a group header at a flat position is clicked; returns whether the group is now expanded.
 */
public interface OnGroupClickListener {
    boolean onGroupClick(int flatPos);
}
