// Replaces com.mylhyl.circledialog.CircleViewHolder (circleDialog, not served): finds views of a body layout.
package com.mylhyl.circledialog;

import android.view.View;

public class CircleViewHolder {
    private final View root;

    public CircleViewHolder(View root) {
        this.root = root;
    }

    public <T extends View> T findViewById(int id) {
        return root.findViewById(id);
    }
}
