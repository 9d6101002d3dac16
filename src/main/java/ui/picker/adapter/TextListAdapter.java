/*
 * Shows a list of strings as text rows and reports a row tap to one OnTextClickListener by
 * position. The row at selectedPosition is drawn larger and in orange. The selection is only read
 * here, never changed, so the owner sets selectedPosition and must rebind rows for the new look to
 * show.
 */
package ui.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.R;

import compat.ResourceHelper;

import java.util.List;

/**
 * 文字列表适配器
 * <p>
 * TextListAdapter is responsible for populating the RecyclerView with text labels
 * and handling item click events.
 */
public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {

    public List<String> labels; // 文字列表数据源，包含要显示的文字标签
    public Context context; // 上下文对象，用于访问资源和主题
    public OnTextClickListener itemClickListener; // 点击事件监听器，用于通知外部点击事件

    public final double scaleFactor = 1.1; // 缩放因子（此处未使用）
    public final float aspectRatio = 4.0f / 3.0f; // 宽高比为4:3（此处未使用）
    /**
     * NO_POSITION matches no row, so nothing is highlighted until the owner sets a valid index.
     */
    public int selectedPosition = RecyclerView.NO_POSITION; // 当前选中的项目位置

    /**
     * 定义点击事件的回调接口
     */
    public interface OnTextClickListener {
        void onItemClick(int position); // 点击列表项时回调，提供被点击项的位置
    }

    /**
     * 构造函数
     *
     * @param context 上下文对象，用于访问资源和主题
     * @param labels 文字标签列表，包含要显示的文字内容
     */
    public TextListAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    /**
     * 当适配器附加到RecyclerView时调用
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * 创建ViewHolder，负责初始化列表项视图
     */
    @Override
    public TextListAdapter.TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载列表项布局（使用视频编辑列表项布局）
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_edit_list, parent, false);
        return new TextViewHolder(view);
    }

    /**
     * 绑定数据到ViewHolder，设置文字和样式
     */
    @Override
    public void onBindViewHolder(TextViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // 设置点击事件监听器
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当点击发生时，通知外部监听器
                if (itemClickListener != null) {
                    // position is the value captured at bind time, so if rows move without a
                    // rebind the reported index can differ from the row's current place.
                    itemClickListener.onItemClick(position);
                }
            }
        });

        // 根据选中状态设置文字样式
        if (position == selectedPosition) {
            // 选中项：较大的文字尺寸和强调颜色
            holder.labelView.setTextSize(18);
            // setTextSize with a bare number uses sp, so the selected row is 18sp against 16sp for
            // the others.
            holder.labelView.setTextColor(ResourceHelper.getColor(context, R.color.orange));
        } else {
            // 未选中项：较小的文字尺寸和普通颜色
            holder.labelView.setTextSize(16);
            // Both branches set size and colour, so a holder reused from the selected row loses
            // its larger orange style.
            holder.labelView.setTextColor(ResourceHelper.getColor(context, R.color.white));
        }

        // 设置文字内容
        holder.labelView.setText(labels.get(position));
    }

    /**
     * 返回列表项总数
     */
    @Override
    public int getItemCount() {
        // The count follows the stored list, so items added to labels show only after the adapter
        // is notified.
        return labels.size();
    }

    /**
     * 设置点击事件监听器
     *
     * @param listener 实现OnTextClickListener接口的监听器
     */
    public void setListener(OnTextClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * ViewHolder内部类，用于缓存子视图引用
     * 提高RecyclerView的性能和减少findViewById调用
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView; // 图标视图（未在绑定中使用）
        public final TextView labelView; // 文字标签视图

        /**
         * 构造函数
         */
        public TextViewHolder(View container) {
            super(container);
            iconView = container.findViewById(R.id.image); // 获取图标视图引用
            labelView = container.findViewById(R.id.filter_title); // 获取文字标签视图引用
        }
    }
}
