// Stand-in for nabinbhandari's Android-Permissions Permissions helper: checks the current grant
// state and answers synchronously (no system dialog, no rationale or settings dialog).
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Permissions {

    private Permissions() {
    }

    /**
     * Calls handler.onGranted() when every permission is granted, otherwise
     * handler.onDenied(context, missingPermissions). The rationale and options are kept only for
     * API compatibility.
     */
    public static void check(Context context, String[] permissions, String rationale,
                             Options options, PermissionHandler handler) {
        ArrayList<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, denied);
        }
    }

    /** Dialog texts for the (not shown) rationale and settings dialogs. */
    public static class Options {
        private String settingsDialogTitle;
        private String rationaleDialogTitle;

        public Options setSettingsDialogTitle(String title) {
            this.settingsDialogTitle = title;
            return this;
        }

        public Options setRationaleDialogTitle(String title) {
            this.rationaleDialogTitle = title;
            return this;
        }
    }
}
