package com.shehuan.nicedialog;

/**
 * Stand-in for the unserved nicedialog library's dialog: a layout, a theme and a
 * ViewConvertListener that binds its views.
 */
public class NiceDialog extends BaseNiceDialog {

    public static NiceDialog init() {
        return new NiceDialog();
    }

    public NiceDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public NiceDialog setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        if (convertListener != null) {
            convertListener.convertView(holder, dialog);
        }
    }
}
