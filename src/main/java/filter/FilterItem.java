package filter;

import com.ixviria.android.videoclip.enums.ScarfFilterType;

/**
 * One entry of the movie filter strip: its icon, its label and the slideshow filter it applies.
 */
public class FilterItem {
    public int iconResId;
    public String name;
    public ScarfFilterType type;

    public FilterItem(int iconResId, String name, ScarfFilterType type) {
        this.iconResId = iconResId;
        this.name = name;
        this.type = type;
    }
}
