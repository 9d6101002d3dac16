package intents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtils {

    /**
     * True when the device has every listed feature (null: none needed) and some app handles the
     * intent.
     */
    public static boolean canHandle(Context context, Intent intent, String[] features) {
        PackageManager packageManager = context.getPackageManager();
        if (features != null) {
            for (String feature : features) {
                if (!packageManager.hasSystemFeature(feature)) {
                    return false;
                }
            }
        }
        return intent.resolveActivity(packageManager) != null;
    }
}
