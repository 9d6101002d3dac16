/*
 * Turns a list of groups into one flat RecyclerView list of group headers followed, for expanded
 * groups, by their children. ExpandableList maps each flat position to a group index, a child
 * index and a row type. ExpandCollapseController toggles groups and reports back through
 * onGroupExpanded and onGroupCollapsed, which turn each change into RecyclerView notifications and
 * listener calls. Group header holders report taps to this adapter, so a header tap reaches
 * onGroupClick and then the controller. Subclasses supply only the creation and binding of the two
 * holder types.
 */
package ui.picker.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;

import common.ExpandCollapseController;
import common.ExpandableList;
import common.ExpandableListPosition;
import common.GroupViewHolder;

import listener.ExpandCollapseCallback;
import listener.GroupExpandCollapseListener;
import listener.OnGroupClickListener;

import viewholder.ChildViewHolder;

import java.util.List;

public abstract class BaseExpandableAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter implements ExpandCollapseCallback, OnGroupClickListener {

    public ExpandCollapseController expandHelper;
    public ExpandableList groupData;
    public GroupExpandCollapseListener expandListener;
    public OnGroupClickListener groupListener;

    /**
     * groupData must be built first because the controller is given it, and both then read the
     * same expansion state that the adapter uses to count and map rows.
     */
    public BaseExpandableAdapter(List<? extends ExpandableGroup> groups) {
        groupData = new ExpandableList(groups);
        expandHelper = new ExpandCollapseController(groupData, this);
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {
        // The group header sits just before its first child, so positionStart - 1 is rebound to
        // show the new state. With itemCount 0 only the header is refreshed and no listener is
        // told.
        notifyItemChanged(positionStart - 1);
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
            if (expandListener != null) {
                // After the insert, positionStart is the group's first child, so unflattening it
                // yields that group's index.
                ExpandableListPosition listPos = groupData.getUnflattenedPosition(positionStart);
                expandListener.onGroupExpanded((ExpandableGroup) getGroups().get(listPos.groupPos));
            }
        }
    }

    @Override
    public void onGroupCollapsed(int positionStart, int itemCount) {
        notifyItemChanged(positionStart - 1);
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
            if (expandListener != null) {
                // The children are already gone, so positionStart now points past the group and
                // positionStart - 1 is its header. For example, a header at 3 with two children
                // collapses with positionStart 4, and flat 3 still maps to that group.
                ExpandableListPosition listPos = groupData.getUnflattenedPosition(positionStart - 1);
                expandListener.onGroupCollapsed((ExpandableGroup) getGroups().get(listPos.groupPos));
            }
        }
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        // The outside listener is told before the toggle, while the rows still match flatPos. Its
        // return value is ignored and the toggle's result is returned.
        if (groupListener != null) groupListener.onGroupClick(flatPos);
        return expandHelper.toggleGroup(flatPos);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition listPos = groupData.getUnflattenedPosition(position);
        ExpandableGroup group = groupData.getExpandableGroup(listPos);
        // The same row type drives getItemViewType, so the holder created for this position is of
        // the matching class and the casts hold.
        switch (listPos.type) {
            case ExpandableListPosition.CHILD:
                bindChildViewHolder((CVH) holder, position, group, listPos.childPos);
                break;
            case ExpandableListPosition.GROUP:
                GVH groupViewHolder = (GVH) holder;
                bindGroupViewHolder(groupViewHolder, position, group);
                // Holders are reused across groups, so the expanded or collapsed look is set on
                // every bind from the controller rather than kept in the holder.
                if (isGroupExpanded(group)) {
                    groupViewHolder.expand();
                } else {
                    groupViewHolder.collapse();
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ExpandableListPosition.CHILD:
                return createChildViewHolder(parent, viewType);
            case ExpandableListPosition.GROUP:
                GVH groupViewHolder = createGroupViewHolder(parent, viewType);
                groupViewHolder.setOnGroupClickListener(this);
                return groupViewHolder;
            default:
                throw new IllegalArgumentException("viewType is not valid");
        }
    }

    public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

    public abstract GVH createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void bindChildViewHolder(CVH holder, int flatPosition,
                                             ExpandableGroup group, int childIndex);

    public abstract void bindGroupViewHolder(GVH holder, int flatPosition,
                                             ExpandableGroup group);

    @Override
    public int getItemCount() {
        return groupData.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return groupData.getUnflattenedPosition(flatPosition).type;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandHelper.isGroupExpanded(group);
    }

    public void expandGroup(ExpandableGroup group) {
        expandHelper.expandGroup(group);
    }

    public void collapseGroup(ExpandableGroup group) {
        expandHelper.collapseGroup(group);
    }

    public List<? extends ExpandableGroup> getGroups() {
        return groupData.groups;
    }

    public void setGroupListener(OnGroupClickListener listener) {
        groupListener = listener;
    }

    public void setExpandCollapseListener(GroupExpandCollapseListener expandCollapseListener) {
        expandListener = expandCollapseListener;
    }
}
