/*
 * A horizontal picker of TransferItem entries that works the same way as the filter picker but
 * inflates cut_view_item rows. onFinishInflate looks up the RecyclerView by the
 * filter_RecyclerView id and installs an adapter that reads the items and selectedIndex fields
 * directly. setItemList replaces the list contents. A tap records the new index, hands the item to
 * the callback and rebinds all rows. show() brings the panel in with a fade and a slide.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.R;

import decoration.SpacingItemDecoration;

import com.ixviria.android.videoclip.utils.TransferItem;

import java.util.ArrayList;
import java.util.List;

public class MovieTransferView extends FrameLayout {
    // UI 元素
    public RecyclerView recyclerView;
    
    // 数据和状态
    public List<TransferItem> items = new ArrayList<>();
    /**
     * Null is allowed; taps then only move the highlight.
     */
    public TransferCallback callback;
    /**
     * Index of the highlighted row, 0 at first. It is kept across setItemList, so if the new list
     * is shorter than this index, nothing is highlighted.
     */
    public int selectedIndex = 0;
    
    // 适配器
    public RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    
    // 回调接口
    public interface TransferCallback {
        void onItemSelected(TransferItem item);
    }

    public MovieTransferView(@NonNull Context context) {
        super(context);
    }

    public MovieTransferView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieTransferView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts 60 px lower and at alpha 0, then animates to its resting position at full alpha over
     * 400 ms; the null listener clears one left on the shared view animator.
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
        // Uses the same id as the filter picker, so the layout inflated for this view must contain
        // a child with filter_RecyclerView, or the setAdapter call below fails on null.
        recyclerView = findViewById(R.id.filter_RecyclerView);

        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous ViewHolder is enough because onBindViewHolder finds the row's
                // children itself on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cut_view_item, parent, false)) {};
            }

            @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                AppCompatImageView iconView = holder.itemView.findViewById(R.id.iv_cut_icon);
                TextView nameView = holder.itemView.findViewById(R.id.tv_cut_name);
                ImageView rightIcon = holder.itemView.findViewById(R.id.cut_view_right_icon);

                TransferItem item = items.get(position);

                // Highlighted row: yellow, 19 sp; others: white, 18 sp. Both branches are always
                // set so that recycled rows lose an old highlight.
                nameView.setTextColor(selectedIndex == position ? 0xFFFFFF00 : 0xFFFFFFFF);
                nameView.setTextSize(selectedIndex == position ? 19 : 18);
                iconView.setImageResource(item.iconResId);
                nameView.setText(item.name);
                // The lambda keeps the bind-time position and item; these stay valid because any
                // change triggers a full rebind.
                holder.itemView.setOnClickListener(v -> selectItem(position, item, v));
            }

            @Override public int getItemCount() {
                return items.size();
            }

            // The index is stored first and the callback runs next; the rebind then repaints all
            // rows. Example: tapping row 2 while row 0 is selected moves the yellow text from row
            // 0 to row 2.
            private void selectItem(int position, TransferItem item, View view) {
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
     * The given elements are copied, so later edits to the caller's list are not seen. Null leaves
     * the current list in place, while an empty list clears it. If this is called before
     * onFinishInflate, only the data is stored, and the adapter reads it once it exists.
     */
    public void setItemList(List<TransferItem> items) {
        if (items == null) return;
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Overwrites the previous callback; null disables reporting.
     */
    public void setTransferCallback(TransferCallback callback) {
        this.callback = callback;
    }
}
