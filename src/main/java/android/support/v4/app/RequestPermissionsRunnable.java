package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks the requested permissions against the package manager and hands the results to the
 * activity, with ActivityCompat's request code 1.
 */
final class RequestPermissionsRunnable implements Runnable {
    final private String [] permissions;
    final private Activity activity;

    RequestPermissionsRunnable(String [] permissions, Activity activity) {
        this.permissions = permissions;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // One entry per requested permission, in the same order as permissions, each holding the
        // checkPermission result for this package.
        int [] granted = new int[permissions.length];
        final PackageManager pm = activity.getPackageManager();
        final String packageName = activity.getPackageName();

        final int permissionCount = permissions.length;
        for (int i = 0; i < permissionCount; i++) {
            granted[i] = pm.checkPermission(permissions[i], packageName);
        }
        ((OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(1, permissions, granted);
    }
}
