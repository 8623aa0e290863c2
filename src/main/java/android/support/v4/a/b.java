package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks the requested permissions against the package manager and hands the results to the
 * activity, with a_2's request code 1.
 */
final class b implements Runnable {
    final private String [] a;
    final private Activity b;

    b(String [] permissions, Activity activity) {
        this.a = permissions;
        this.b = activity;
    }

    @Override
    public final void run() {
        // One entry per requested permission, in the same order as a, each holding the
        // checkPermission result for this package.
        int [] granted = new int[a.length];
        final PackageManager pm = b.getPackageManager();
        final String packageName = b.getPackageName();

        final int permissionCount = a.length;
        for (int i = 0; i < permissionCount; i++) {
            granted[i] = pm.checkPermission(a[i], packageName);
        }
        ((c) b).onRequestPermissionsResult(1, a, granted);
    }
}
