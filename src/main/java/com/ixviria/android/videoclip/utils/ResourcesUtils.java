package com.ixviria.android.videoclip.utils;

import android.content.Context;

public class ResourcesUtils {

    public enum ResourceIdentifiers {
        XML("xml");

        public final String type;

        ResourceIdentifiers(String type) {
            this.type = type;
        }
    }

    /**
     * The id of the named resource of that type, 0 when there is none.
     */
    public static int getResourceId(Context context, ResourceIdentifiers type, String name) {
        return context.getResources().getIdentifier(name, type.type, context.getPackageName());
    }
}
