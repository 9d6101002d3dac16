package display;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps a screen's layout at its designed size: the system font scale is reset to 1 on the
 * screen's resources before its layout is inflated.
 */
public class ResourcesAdapter {
    private static final ResourcesAdapter INSTANCE = new ResourcesAdapter();

    public static ResourcesAdapter getInstance() {
        return INSTANCE;
    }

    public void adapt(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
