/*
 * A horizontal picker of FilterItem entries shown as a RecyclerView strip inside a FrameLayout,
 * with one highlighted entry. onFinishInflate finds the RecyclerView and attaches an adapter that
 * reads the shared items and selectedIndex fields directly. setItemList refills items and rebinds
 * the rows. A tap updates selectedIndex, reports the item to the callback and rebinds every row.
 * show() fades and slides the whole view in.
 */
package com.ixviria.android.videoclip.models.views;

import android.content.Context;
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

import decoration.SpacingItemDecoration;

import filter.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class MovieFilterView extends FrameLayout {
    // UI 元素
    public RecyclerView recyclerView;
    
    // 数据和状态
    public List<FilterItem> items = new ArrayList<>();
    /**
     * May stay null; a tap still moves the highlight, it just reports to no one.
     */
    public FilterCallback callback;
    /**
     * Starts at 0, so the first row is highlighted. setItemList does not reset it, so after
     * loading a list shorter than the old index, no row is highlighted.
     */
    public int selectedIndex = 0;
    
    // 适配器
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    
    // 回调接口
    public interface FilterCallback {
        void onItemSelected(FilterItem item);
    }

    public MovieFilterView(@NonNull Context context) {
        super(context);
    }

    public MovieFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The view starts 60 px below its place and fully transparent, then animates back over 400 ms;
     * setListener(null) drops any listener left on the view's shared animator by an earlier
     * animation.
     */
    public void show() {
        setTranslationY(60);
        //设置初始透明度为0
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        this.animate()
                .setDuration(400)
                .alpha(1f)
                .translationY(0)
                .setListener(null)
                .start();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this id, or recyclerView stays null and setAdapter
        // below throws a NullPointerException.
        recyclerView = findViewById(R.id.filter_RecyclerView);

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // ViewHolder is abstract, so an empty anonymous subclass is used and child views
                // are looked up again on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.transfer_view_item, parent, false)) {};
            }

            @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView iconView = holder.itemView.findViewById(R.id.filter_item_icon);
                TextView nameView = holder.itemView.findViewById(R.id.filter_item_name);
                ImageView rightIcon = holder.itemView.findViewById(R.id.filter_view_right_icon);

                FilterItem item = items.get(position);

                // The selected row gets yellow text at 19 sp and every other row white at 18 sp;
                // both are reapplied on every bind because rows are recycled.
                nameView.setTextColor(selectedIndex == position ? 0xFFFFFF00 : 0xFFFFFFFF);
                nameView.setTextSize(selectedIndex == position ? 19 : 18);
                iconView.setImageResource(item.iconResId);
                nameView.setText(item.name);
                // The listener captures this bind's position and item, which stays correct because
                // every change rebinds all rows.
                holder.itemView.setOnClickListener(v -> selectItem(position, item, v));
            }

            @Override public int getItemCount() {
                return items.size();
            }

            // Example: with row 0 selected, tapping row 3 sets selectedIndex to 3, passes items[3]
            // to the callback, and the full rebind turns row 0 white and row 3 yellow.
            private void selectItem(int position, FilterItem item, View view) {
                selectedIndex = position;
                if (callback != null) callback.onItemSelected(item);
                adapter.notifyDataSetChanged();
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(30));
    }

    /**
     * Elements are copied into the view's own list, so later changes to the caller's list do not
     * show up. A null list is ignored and the old items are kept, while an empty list clears the
     * strip. Before inflation finishes the adapter is null, but the data is still stored and shown
     * once the adapter is created.
     */
    public void setItemList(List<FilterItem> items) {
        if (items == null) return;
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier callback; passing null stops the notifications.
     */
    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }
}
