package ui.picker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixviria.android.videoclip.R;
import com.ixviria.android.videoclip.models.entity.ExpandableGroup;
import com.ixviria.android.videoclip.models.entity.LakeFilter;
import com.ixviria.android.videoclip.models.entity.SecondaryMenu;
import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;

import viewholder.FilterChildViewHolder;
import viewholder.FilterGroupViewHolder;

import java.util.List;

/**
 * Filter menu whose groups are LakeFilter entries and whose child items are SecondaryMenu entries.
 */
public class FilterAdapter extends ExpandableCheckedAdapter<FilterGroupViewHolder,FilterChildViewHolder>{
    public int selectedGroupIndex = -1;
    /**
     * selectedIndex is compared with a child's index, and selectedGroupIndex with a group's
     * index. A value of -1 matches nothing.
     */
    public int selectedIndex = -1;

    public FilterAdapter(List<LakeFilter> groups) {
        super(groups);
    }

    @Override
    public void onBindChild(FilterChildViewHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        // Every child item must be a SecondaryMenu, or this cast throws ClassCastException.
        SecondaryMenu secondaryMenu = (SecondaryMenu) group.getItems().get(childIndex);
        holder.setTitle(secondaryMenu.getName());
        // Only the child index is compared, so the same index is highlighted in every expanded
        // group.
        if(childIndex == selectedIndex){
            holder.setTitleStyle(R.color.orange,18);
        }else {
            holder.setTitleStyle(R.color.filter_child_text,16);
        }
    }

    @Override
    public void bindGroupViewHolder(FilterGroupViewHolder holder, int position, ExpandableGroup group) {
        holder.bindGroup(group);
        // The group's index, unlike its flat position, stays put when groups above expand or
        // collapse, so the highlight follows the group.
        if(groupData.getUnflattenedPosition(position).groupPos == selectedGroupIndex){
            holder.setTitleStyle(R.color.white,19);
        }else {
            holder.setTitleStyle(R.color.white,18);
        }
    }

    @Override
    public FilterChildViewHolder newChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_edit_filter_child_item, parent, false);
        return new FilterChildViewHolder(v);
    }

    @Override
    public FilterGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_edit_filter_item, parent, false);
        return new FilterGroupViewHolder(v);
    }

    public void setSelectedGroupIndex(int flatPosition) {
        // Neither setter notifies the adapter, so callers must refresh the rows themselves. The
        // clicked flat position is kept as its group's index.
        this.selectedGroupIndex = groupData.getUnflattenedPosition(flatPosition).groupPos;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
