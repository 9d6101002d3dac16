package pickerror;

import android.content.Context;

import com.ixviria.android.videoclip.R;

import common.ImageLoader;
import config.ImagePickerConfig;
import selection.SelectStateHelper;

public class PickErrorMessages {
    /** The tip for a cell state from SelectStateHelper; "" when the state needs none. */
    public static String getMessage(Context context, int state, ImageLoader imageLoader, ImagePickerConfig config) {
        if (state == SelectStateHelper.MAX_COUNT_REACHED) {
            return context.getString(R.string.picker_select_limit, config.getMaxCount());
        }
        return "";
    }
}
