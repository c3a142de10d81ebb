// Stand-in for nabinbhandari's Android-Permissions PermissionHandler: the outcome of
// Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** Every requested permission is granted. */
    public abstract void onGranted();

    /** Some permissions are missing; by default a Toast lists them. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission Denied: " + deniedPermissions, Toast.LENGTH_SHORT).show();
    }
}
