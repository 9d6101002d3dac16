package provider;

import android.content.Context;

import com.ixviria.android.videoclip.models.views.PickerItemView;

/**
 * Look of a picker grid: which cell view the grid creates.
 */
public class PickerUiConfig {
    public interface ItemViewFactory {
        PickerItemView createItemView(Context context);
    }

    private final ItemViewFactory itemViewFactory;

    public PickerUiConfig(ItemViewFactory itemViewFactory) {
        this.itemViewFactory = itemViewFactory;
    }

    public ItemViewFactory getItemViewFactory() {
        return itemViewFactory;
    }
}
