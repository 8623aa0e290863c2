package android.support.v4.app;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Helper for requesting permissions from an {@link android.app.Activity}.
 */
public final class ActivityCompat extends android.support.v4.content.ContextCompat {

    /**
     * Requests permissions to be granted to this application. On API level 23
     * and above the platform request is used with request code 1; on older
     * platforms an activity implementing {@link OnRequestPermissionsResultCallback} gets the permissions
     * checked on the main thread.
     *
     * @param activity The target activity
     * @param permissions The required permissions to be granted
     */
    public static void requestPermissions(final Activity activity, String [] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            // The request code is always 1, so the activity's permission result callback must
            // expect that code.
            activity.requestPermissions(permissions, 1);
        } else if (activity instanceof OnRequestPermissionsResultCallback) {
            new Handler(Looper.getMainLooper()).post(
                    new RequestPermissionsRunnable(permissions, activity)
            );
        }
    }

}
