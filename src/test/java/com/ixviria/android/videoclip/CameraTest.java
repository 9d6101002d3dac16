/*
 * Robolectric tests that build CameraActivity through its full setup, find its CameraFragment by
 * the tag fragment_camera, and check the fragment's filter strip: its item count, selecting a
 * filter by clicking a row, hiding and showing it by touch position, and back handling.
 */
package com.ixviria.android.videoclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.enums.CameraFilterCollection;
import com.ixviria.android.videoclip.models.fragment.CameraFragment;
import com.ixviria.android.videoclip.models.ui.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CameraActivity with CameraFragment: the filter strip, choosing a filter, touches and back. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * A single ACTION_DOWN at x = 10 and the given window y, with no modifier state.
     */
    private static MotionEvent down(float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
    }

    @Test
    public void opensOnTheFilterStripAndChoosingANameSelectsIt() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_camera");
        assertEquals(View.VISIBLE, fragment.filterView.getVisibility());
        RecyclerView strip = fragment.filterView.findViewById(R.id.recyclerView_filter);
        assertEquals(CameraFilterCollection.values().length, strip.getAdapter().getItemCount());

        // An unlaid RecyclerView has no view holders, so it is measured and laid out at 2000 by
        // 200 before the row at position 2 can be found.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 2000, 200);
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Runs the work the click posted to the main looper before the selection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 maps to BRIGHTNESS and to entry 2 of the filter name array shown in
        // filterNameView.
        assertEquals(CameraFilterCollection.BRIGHTNESS, fragment.selectedFilter);
        assertEquals(activity.getResources().getStringArray(R.array.camera_filter_array)[2],
                fragment.filterNameView.getText().toString());
    }

    @Test
    public void touchesAndBackReachTheFragmentAndBackWithOneFragmentFinishes() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_camera");
        int[] at = new int[2];
        // at[1] is the strip's top in window coordinates, the edge the touches are placed around.
        fragment.filterView.getLocationInWindow(at);

        // A touch below the strip's top leaves it; one above hides it; the next touch brings it back.
        activity.dispatchTouchEvent(down(at[1] + 1));
        assertEquals(View.VISIBLE, fragment.filterView.getVisibility());
        activity.dispatchTouchEvent(down(at[1] - 1));
        assertEquals(View.GONE, fragment.filterView.getVisibility());
        activity.dispatchTouchEvent(down(at[1] - 1));
        assertEquals(View.VISIBLE, fragment.filterView.getVisibility());

        // Back first hides the strip and, with only this one fragment, also finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, fragment.filterView.getVisibility());
        assertTrue(activity.isFinishing());
    }
}
