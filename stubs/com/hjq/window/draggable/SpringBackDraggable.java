// Replaces com.hjq.window.draggable.SpringBackDraggable (EasyWindow, not served): a drag that,
// when released, springs back to the nearer side edge (HORIZONTAL) or the nearer top/bottom edge.
package com.hjq.window.draggable;

import android.view.WindowManager;

import com.hjq.window.EasyWindow;

public class SpringBackDraggable extends BaseDraggable {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    private final int orientation;

    public SpringBackDraggable(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onDragEnd(EasyWindow window) {
        WindowManager.LayoutParams params = window.getWindowParams();
        android.util.DisplayMetrics metrics = window.getDecorView().getResources().getDisplayMetrics();
        if (orientation == ORIENTATION_HORIZONTAL) {
            int free = metrics.widthPixels - window.getDecorView().getWidth();
            window.updateLocation(params.x < free / 2 ? 0 : free, params.y);
        } else {
            int free = metrics.heightPixels - window.getDecorView().getHeight();
            window.updateLocation(params.x, params.y < free / 2 ? 0 : free);
        }
    }
}
