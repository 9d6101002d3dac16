// Replaces com.hjq.window.EasyWindow (EasyWindow, not served): a floating window that shows one
// content view through the WindowManager (over the app with an Activity, over every app with the
// Application and the overlay permission), places it by gravity and y offset, can be dragged,
// hides itself after a duration and reports clicks on its child views.
package com.hjq.window;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.window.draggable.BaseDraggable;

import java.util.ArrayList;
import java.util.List;

public class EasyWindow {

    private static final List<EasyWindow> WINDOWS = new ArrayList<>();

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout decorView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseDraggable draggable;
    private int duration;
    private boolean showing;

    private EasyWindow(Context context, int type) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        decorView = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return draggable != null && draggable.onTouch(EasyWindow.this, event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return draggable != null && draggable.onTouch(EasyWindow.this, event);
            }
        };
        params.type = type;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        WINDOWS.add(this);
    }

    /** A window over this activity only. */
    public static EasyWindow with(Activity activity) {
        return new EasyWindow(activity, WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    /** A window over every app (needs the SYSTEM_ALERT_WINDOW grant). */
    public static EasyWindow with(Application application) {
        return new EasyWindow(application, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
    }

    /** Cancels and forgets every window made so far. */
    public static void recycleAll() {
        for (EasyWindow window : new ArrayList<>(WINDOWS)) {
            window.cancel();
        }
        WINDOWS.clear();
    }

    public EasyWindow setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public EasyWindow setContentView(int layoutId) {
        return setContentView(LayoutInflater.from(context).inflate(layoutId, decorView, false));
    }

    public EasyWindow setContentView(View view) {
        decorView.removeAllViews();
        decorView.addView(view);
        return this;
    }

    public EasyWindow setImageDrawable(int viewId, int drawableId) {
        ((ImageView) decorView.findViewById(viewId)).setImageResource(drawableId);
        return this;
    }

    public EasyWindow setText(int viewId, CharSequence text) {
        ((TextView) decorView.findViewById(viewId)).setText(text);
        return this;
    }

    public EasyWindow setGravity(int gravity) {
        params.gravity = gravity;
        update();
        return this;
    }

    public EasyWindow setYOffset(int px) {
        params.y = px;
        update();
        return this;
    }

    public EasyWindow setDraggable(BaseDraggable draggable) {
        this.draggable = draggable;
        return this;
    }

    public <V extends View> EasyWindow setOnClickListener(int viewId, OnClickListener<V> listener) {
        @SuppressWarnings("unchecked")
        V view = (V) decorView.findViewById(viewId);
        view.setOnClickListener(v -> listener.onClick(this, view));
        return this;
    }

    public EasyWindow show() {
        if (!showing) {
            windowManager.addView(decorView, params);
            showing = true;
        }
        if (duration > 0) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::cancel, duration);
        }
        return this;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (showing) {
            windowManager.removeViewImmediate(decorView);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public ViewGroup getDecorView() {
        return decorView;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return params;
    }

    /** Moves the shown window by the given offsets from its gravity corner. */
    public void updateLocation(int x, int y) {
        params.x = x;
        params.y = y;
        update();
    }

    private void update() {
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        }
    }

    public interface OnClickListener<V extends View> {
        void onClick(EasyWindow window, V view);
    }
}
