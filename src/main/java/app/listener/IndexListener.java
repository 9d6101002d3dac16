/*
 * Callback receiving an item id and whether it became checked.
 */
package app.listener;

public interface IndexListener extends ItemListener {
    void onIndexChecked(int id, boolean checked);
}
