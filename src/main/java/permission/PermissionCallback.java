package permission;

import java.util.List;

/**
 * Result of a PermissionRequester request.
 */
public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
