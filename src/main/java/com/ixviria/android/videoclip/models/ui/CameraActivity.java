/*
 * Hosts a single CameraFragment, tagged "fragment_camera", in the f_camera container of a
 * fullscreen window. Every touch event and back press is first handed to that fragment, looked up
 * again by its tag each time. Normal handling then continues. A back press finishes the activity
 * when the back stack holds at most one entry. Otherwise it pops back to the first entry.
 */
package com.ixviria.android.videoclip.models.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.FragmentUtils;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.fragment.CameraFragment;

public class CameraActivity extends AppCompatActivity {

    // 屏幕默认宽度
    public int defaultWidth = 720;
    // 屏幕默认高度
    public int defaultHeight = 720;
    // 判断触摸点是否位于view顶部之下
    public boolean isTouchBelowView(View view,
                                    MotionEvent event) {
        // getLocationInWindow fills {x, y} of the view's top-left corner. Only y is compared, and
        // strictly: with the top at 200, a rawY of 250 gives true and a rawY of 200 gives false.
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        return event.getRawY() > viewLocation[1];
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The lookup returns null before the commit in onCreate has run, so forwarding is skipped
        // then.
        CameraFragment cameraFragment =
                ((CameraFragment) FragmentUtils.findFragment(getSupportFragmentManager(), "fragment_camera"));
        if (cameraFragment != null) {
            cameraFragment.handleTouchEvent(ev);
        }
        // The fragment cannot consume the event. Its handling is side work, and normal dispatch
        // always follows.
        return super.dispatchTouchEvent(ev);
    }

    public int fragmentCount;
    @Override
    public void onBackPressed() {
        CameraFragment cameraFragment =
                ((CameraFragment) FragmentUtils.findFragment(getSupportFragmentManager(), "fragment_camera"));
        if (cameraFragment != null) {
            // The fragment is told about every back press, whichever branch runs below.
            cameraFragment.handleBackPressed();
        }
        fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        // 判断当前fragment的数量
        if (fragmentCount <= 1) {
            super.onBackPressed();
        } else {
            for (int i = 0; i < fragmentCount - 1; i++) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added with replace and no addToBackStack, so this transaction adds no
        // back stack entry.
        setContentView(R.layout.activity_camera);
        //隐藏状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // 加载碎片
        getSupportFragmentManager()
                .beginTransaction()
                // 将fragment放入指定的容器
                .replace(R.id.f_camera,
                        // 将要加载的碎片
                        new CameraFragment(),
                        // 碎片的标签
                        "fragment_camera")
                // 提交事务
                .commit();
    }
}
