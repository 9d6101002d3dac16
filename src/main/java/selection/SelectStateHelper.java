package selection;

import com.ypx.imagepicker.bean.ImageItem;

import config.ImagePickerConfig;

import java.util.ArrayList;

public class SelectStateHelper {
    /** State of a grid cell: 0 selectable, 2 when the selection is full and this item is not in it. */
    public static final int SELECTABLE = 0;
    public static final int MAX_COUNT_REACHED = 2;

    public static int getSelectState(ImageItem item, ImagePickerConfig config, ArrayList<ImageItem> selectedItems, boolean isSelected) {
        if (!isSelected && selectedItems != null && selectedItems.size() >= config.getMaxCount()) {
            return MAX_COUNT_REACHED;
        }
        return SELECTABLE;
    }
}
