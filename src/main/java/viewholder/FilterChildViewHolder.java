/*
 * Child row of a filter list that shows one filter's name, keeps the click-to-toggle check
 * handling it inherits, and lets the adapter restyle the title.
 */
package viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixviria.android.videoclip.R;

/**
 * Child row of a filter group: the filter's name.
 */
public class FilterChildViewHolder extends CheckableChildViewHolder {
    public TextView title;

    public FilterChildViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.filter_child_title);
    }

    public void setTitle(String name) {
        title.setText(name);
    }

    /**
     * colorRes is a color resource id resolved against the row's context; sp goes to setTextSize
     * in scaled pixels.
     */
    public void setTitleStyle(int colorRes, int sp) {
        title.setTextColor(ContextCompat.getColor(itemView.getContext(), colorRes));
        title.setTextSize(sp);
    }
}
