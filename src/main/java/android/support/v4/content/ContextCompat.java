package android.support.v4.content;

import android.content.Context;

/**
 * Helper for accessing features in {@link android.content.Context}.
 */
public class ContextCompat {
    /**
     * Checks whether you have been granted a particular permission.
     *
     * @param context context to check permission against.
     * @param permission The name of the permission to be checked.
     *
     * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} if you have the
     * permission, or {@link android.content.pm.PackageManager#PERMISSION_DENIED} if not.
     */
    public static int checkSelfPermission(Context context, final String permission) {
        // Checked against this process's own pid and uid. FileBrowser compares the result with 0,
        // the value of PERMISSION_GRANTED.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

}
