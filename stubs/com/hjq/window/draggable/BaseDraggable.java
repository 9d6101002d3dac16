// Replaces com.hjq.window.draggable.BaseDraggable (EasyWindow, not served): drags a floating
// window with the finger; a touch that does not move past the touch slop stays a click.
package com.hjq.window.draggable;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.hjq.window.EasyWindow;

public class BaseDraggable {

    protected boolean allowMoveToScreenNotch = true;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public void setAllowMoveToScreenNotch(boolean allow) {
        allowMoveToScreenNotch = allow;
    }

    /** Returns true while the touch is a drag (the window then takes it from its child views). */
    public boolean onTouch(EasyWindow window, MotionEvent event) {
        WindowManager.LayoutParams params = window.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(window.getDecorView().getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    // The window sits at END|BOTTOM-style gravities as well, where x and y grow
                    // towards the start and top.
                    int signX = (params.gravity & android.view.Gravity.RIGHT) == android.view.Gravity.RIGHT ? -1 : 1;
                    int signY = (params.gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM ? -1 : 1;
                    window.updateLocation(startX + signX * (int) dx, startY + signY * (int) dy);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                if (dragging) {
                    onDragEnd(window);
                }
                dragging = false;
                return wasDragging;
            default:
                return dragging;
        }
    }

    protected void onDragEnd(EasyWindow window) {
    }
}
