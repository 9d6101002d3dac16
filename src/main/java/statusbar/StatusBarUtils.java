package statusbar;

import android.app.Activity;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtils {

    /**
     * Colours the status bar; darkIcons asks for dark icons on a light colour.
     */
    public static void setColor(Activity activity, int color, boolean darkIcons) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
        BarUtils.setStatusBarLightMode(activity, darkIcons);
    }
}
