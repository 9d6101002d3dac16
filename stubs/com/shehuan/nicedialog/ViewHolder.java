package com.shehuan.nicedialog;

import android.util.SparseArray;
import android.view.View;

/**
 * Stand-in for the unserved nicedialog library's view holder: finds (and keeps) the views of the
 * dialog's layout by id.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View view) {
        convertView = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
