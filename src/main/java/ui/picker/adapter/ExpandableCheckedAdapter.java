/*
 * Adds per-child check state to the expandable adapter. A ChildCheckController works on the same
 * ExpandableList, so check state and flat positions stay in step. Child holders report taps here,
 * and onChildCheckChanged passes each one to the controller and then to an optional outside
 * listener. The controller asks for rows to be redrawn through updateChildrenCheckState.
 */
package ui.picker.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.ixviria.android.videoclip.models.entity.ExpandableGroup;
import com.ixviria.android.videoclip.utils.CheckedExpandableGroup;

import common.ChildCheckController;
import common.ExpandableListPosition;
import common.GroupViewHolder;

import listener.OnCheckChildClickListener;
import listener.OnChildCheckChangeListener;
import listener.OnChildrenCheckStateChangedListener;

import viewholder.CheckableChildViewHolder;

import java.util.List;

public abstract class ExpandableCheckedAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends BaseExpandableAdapter<GVH, CCVH> implements OnChildCheckChangeListener, OnChildrenCheckStateChangedListener {

    public ChildCheckController selectionHelper;
    public OnCheckChildClickListener childClickListener;

    public ExpandableCheckedAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
        // super has already built groupData, so the controller shares the list the base adapter
        // maps positions with. The constructor accepts only CheckedExpandableGroup lists, which
        // keeps the later casts valid.
        selectionHelper = new ChildCheckController(groupData, this);
    }

    @Override
    public CCVH createChildViewHolder(ViewGroup parent, int viewType) {
        CCVH childCheckedViewHolder = newChildViewHolder(parent, viewType);
        // Registering this adapter here is what routes each child's check tap to
        // onChildCheckChanged.
        childCheckedViewHolder.setOnChildCheckedListener(this);
        return childCheckedViewHolder;
    }

    public abstract CCVH newChildViewHolder(ViewGroup parent, int viewType);

    @Override
    public void bindChildViewHolder(CCVH holder, int flatPosition,
                                    ExpandableGroup group, int childIndex) {
        ExpandableListPosition listPos = groupData.getUnflattenedPosition(flatPosition);
        // Check state is read from the controller on each bind, so a recycled holder does not keep
        // a previous child's tick.
        holder.bindChecked(flatPosition, selectionHelper.isChildChecked(listPos));
        onBindChild(holder, flatPosition, (CheckedExpandableGroup) group, childIndex);
    }

    public void setChildClickListener(OnCheckChildClickListener listener) {
        childClickListener = listener;
    }

    public abstract void onBindChild(CCVH holder, int flatPosition,
                                     CheckedExpandableGroup group, int childIndex);

    @Override
    public void updateChildrenCheckState(int startPositionWithHeaderOffset,
                             int itemCount) {
        notifyItemRangeChanged(startPositionWithHeaderOffset, itemCount);
    }

    @Override
    public void onChildCheckChanged(View child, boolean checked, int flatPosition) {
        ExpandableListPosition listPos = groupData.getUnflattenedPosition(flatPosition);
        // The controller is updated before the outside listener runs, so that listener already
        // sees the new state.
        selectionHelper.onChildCheckChanged(checked, listPos);
        if (childClickListener != null) {
            childClickListener.onCheckChildClick(child, checked, (CheckedExpandableGroup) groupData.getExpandableGroup(listPos), listPos.childPos);
        }
    }
}
