package viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a child of an expandable group.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
