package notice;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Explains why a permission is about to be asked for, in a banner at the foot of the screen.
 */
public class PermissionNotice {

    public static void show(String text, View anchor) {
        Snackbar.make(anchor, text, Snackbar.LENGTH_LONG).show();
    }
}
