/*
 * Header row of a filter list that binds a group's title into its TextView and lets the adapter
 * change that title's color and size.
 */
package viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

import common.GroupViewHolder;

/**
 * Header row of a filter group: its title.
 */
public class FilterGroupViewHolder extends GroupViewHolder {
    public TextView title;

    public FilterGroupViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.filter_group_title);
    }

    public void bindGroup(ExpandableGroup group) {
        title.setText(group.getTitle());
    }

    /**
     * Resolves colorRes against the row's context; sp goes to the single-argument setTextSize,
     * which takes scaled pixels.
     */
    public void setTitleStyle(int colorRes, int sp) {
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        title.setTextSize(sp);
    }
}
