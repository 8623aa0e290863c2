package android.support.v4.app;

/**
 * Marks an activity that takes permission results itself; ActivityCompat checks for it before API
 * 23, and RequestPermissionsRunnable hands it the results.
 */
public interface OnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults);
}
