/*
 * Collects permission names in a builder and freezes them into an array for PermissionRequester.
 * Duplicates are kept here; PermissionRequester skips them when it builds its missing list.
 */
package permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The runtime permissions one PermissionRequester call asks for.
 */
public class PermissionRequest {

    public final String[] permissions;

    public PermissionRequest(String[] permissions) {
        this.permissions = permissions;
    }

    public static class PermissionRequestBuilder {

        public final List<String> permissions = new ArrayList<>();

        public PermissionRequestBuilder permissions(String... permissions) {
            // Calls accumulate in order, so permissions(A).permissions(B, C) builds [A, B, C].
            Collections.addAll(this.permissions, permissions);
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(permissions.toArray(new String[0]));
        }
    }
}
