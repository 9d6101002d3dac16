package common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import listener.OnGroupClickListener;

/**
 * Row holder of a group header; a click on it is handed to the group click listener.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onGroupClick(getAdapterPosition());
        }
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void expand() {
    }

    public void collapse() {
    }
}
