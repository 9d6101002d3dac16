// Replaces com.hjq.permissions.XXPermissions (not served): asks for the special
// SYSTEM_ALERT_WINDOW permission, which Android grants on its "draw over other apps" settings
// page (opened from a headless fragment of the activity; the grant is checked on return).
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Collections;
import java.util.List;

public class XXPermissions {

    private final Context context;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** The app asks only for SYSTEM_ALERT_WINDOW through this class, so request() handles that one. */
    public XXPermissions permission(String permission) {
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> overlay = Collections.singletonList(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            callback.onGranted(overlay, true);
        } else {
            OverlayFragment fragment = new OverlayFragment();
            fragment.callback = callback;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "overlay_permission").commitAllowingStateLoss();
        }
    }

    /** Opens the overlay settings page for this app and reports the grant when the user is back. */
    public static class OverlayFragment extends Fragment {

        private static final int REQUEST_OVERLAY = 1025;
        OnPermissionCallback callback;

        @Override
        public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())), REQUEST_OVERLAY);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_OVERLAY || callback == null) {
                return;
            }
            List<String> overlay = Collections.singletonList(Manifest.permission.SYSTEM_ALERT_WINDOW);
            if (Settings.canDrawOverlays(requireContext())) {
                callback.onGranted(overlay, true);
            } else {
                callback.onDenied(overlay, false);
            }
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
