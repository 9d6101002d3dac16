/*
 * Sets up the camera filter screen. The camera_filter_array names both label the preview and fill
 * the strip, and a picked strip position is mapped back to a CameraFilterCollection entry by
 * ordinal, so the array and the enum must list filters in the same order. The host activity
 * forwards touches and back presses here; both handlers do nothing until onViewCreated has set
 * filterView.
 */
package com.ixviria.android.videoclip.models.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.enums.CameraFilterCollection;
import com.ixviria.android.videoclip.models.ui.CameraActivity;
import com.ixviria.android.videoclip.models.views.CameraFilterView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Hosted by CameraActivity: the preview area names the chosen camera filter, over a strip of the
 * filter names (CameraFilterView, one per CameraFilterCollection entry). A touch above the strip
 * hides it, a touch while it is hidden brings it back, and back hides it.
 */
public class CameraFragment extends Fragment {

    public CameraFilterView filterView;
    public TextView filterNameView;
    /**
     * Kept on the fragment instance, so a recreated view labels itself with the last choice.
     */
    public CameraFilterCollection selectedFilter = CameraFilterCollection.DEFAULT;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterNameView = view.findViewById(R.id.camera_filter_name);
        filterView = view.findViewById(R.id.camera_filter_view);
        String[] names = getResources().getStringArray(R.array.camera_filter_array);
        // The label is looked up by the enum's ordinal, so the array needs an entry for every
        // constant.
        filterNameView.setText(names[selectedFilter.ordinal()]);
        filterView.setItemList(new ArrayList<>(Arrays.asList(names)));
        filterView.setFilterCallback((filterName, position) -> {
            // Strip position 3, for example, selects the fourth CameraFilterCollection constant.
            selectedFilter = CameraFilterCollection.values()[position];
            filterNameView.setText(filterName);
        });
        filterView.animateIn();
    }

    public void handleTouchEvent(MotionEvent event) {
        // Only the first finger down counts, so a drag toggles the strip once rather than on every
        // move.
        if (filterView == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (filterView.getVisibility() != View.VISIBLE) {
            filterView.animateIn();
        } else if (!((CameraActivity) requireActivity()).isTouchBelowView(filterView, event)) {
            filterView.setVisibility(View.GONE);
        }
    }

    public void handleBackPressed() {
        if (filterView != null) {
            // Hidden without animation; the next touch brings it back through animateIn.
            filterView.setVisibility(View.GONE);
        }
    }
}
