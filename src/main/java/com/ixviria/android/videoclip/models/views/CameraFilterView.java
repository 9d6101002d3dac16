/*
 * Shows filter names as a horizontal RecyclerView strip, which is found among the inflated
 * children once inflation finishes. The selected entry gets yellow, slightly larger text. A tap
 * stores its index, reports the name and index to the callback, and rebinds every row to move the
 * highlight. The static accessors expose the same internal state to outside code.
 */
package com.ixviria.android.videoclip.models.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.ui.IxviriaVideoClip;

import java.util.ArrayList;
import java.util.List;

import decoration.SpacingItemDecoration;

public class CameraFilterView extends FrameLayout {
    /**
     * May be null; taps then only change the highlight.
     */
    public FilterCallback filterCallback;

    public interface FilterCallback {
        void onFilterSelected(String filterName, int position);
    }

    public List<String> items = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * -1 means nothing is selected, so every row is drawn in white.
     */
    public int selectedIndex = -1;

    public CameraFilterView(@NonNull Context context) {
        super(context);
    }

    public CameraFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static RecyclerView.Adapter getAdapter(CameraFilterView view) {
        return view.adapter;
    }

    public static FilterCallback getFilterCallback(CameraFilterView view) {
        return view.filterCallback;
    }

    public static int getSelectedIndex(CameraFilterView view) {
        return view.selectedIndex;
    }

    public static List getItems(CameraFilterView view) {
        return view.items;
    }

    public static void setSelectedIndex(CameraFilterView view, int selectedIndex) {
        view.selectedIndex = selectedIndex;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a child with id recyclerView_filter; without it the
        // next calls fail on null.
        recyclerView = findViewById(R.id.recyclerView_filter);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(30));
    }

    public RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            ImageView filterImagIcon = holder.itemView.findViewById(R.id.filterImagIcon);
            TextView filterTextIcon = holder.itemView.findViewById(R.id.filterTextIcon);
            ImageView filterHighLighter = holder.itemView.findViewById(R.id.filterHighLighter);
            final String item = items.get(position);
            Resources res = IxviriaVideoClip.getInstance().getResources();
            res.getStringArray(R.array.camera_filter_array);
            filterTextIcon.setText(item);
            // Yellow text at size 19 marks the selected row; every other row is white at size 18.
            filterTextIcon.setTextColor(selectedIndex == position ? Color.YELLOW : Color.WHITE);
            filterTextIcon.setTextSize(selectedIndex == position ? 19 : 18);
            holder.itemView.setOnClickListener(v -> {
                // The index is stored before the callback runs, so the callback and
                // getSelectedIndex agree on the new selection.
                selectedIndex = position;
                if (filterCallback != null) {
                    filterCallback.onFilterSelected(item, selectedIndex);
                }
                // A full rebind is needed because both the old and new rows change color.
                adapter.notifyDataSetChanged();
            });
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
    };
    public void setItemList(List<String> items) {
        // Swaps the list reference without notifying the adapter; getItemCount reads the live
        // list, so call this before the first layout or notify through getAdapter.
        this.items = items;
    }

    public void setFilterCallback(FilterCallback callback) {
        this.filterCallback = callback;
    }

    /**
     * The view starts 60 px lower and fully transparent, then slides up and fades in over 400 ms;
     * setListener(null) clears any listener left on the shared animator by an earlier animation.
     */
    public void animateIn() {
        setTranslationY(60);
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().setDuration(400).alpha(1f).translationY(0).setListener(null).start();
    }
}
