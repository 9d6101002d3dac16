package listener;

/**
 * Told which flat rows must be redrawn after the check state of a group's children changed.
 */
public interface OnChildrenCheckStateChangedListener {
    void updateChildrenCheckState(int firstChildFlattenedIndex, int numChildren);
}
