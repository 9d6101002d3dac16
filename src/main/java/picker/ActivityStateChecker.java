package picker;

import android.content.Context;

import com.luck.picture.lib.utils.ActivityCompatHelper;

public class ActivityStateChecker {

    /**
     * False when the context's activity is finishing or destroyed (Glide must not load there).
     */
    public static boolean isContextAlive(Context context) {
        return ActivityCompatHelper.assertValidRequest(context);
    }
}
