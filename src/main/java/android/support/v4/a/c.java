package android.support.v4.a;

/**
 * Marks an activity that takes permission results itself; a_2 checks for it before API 23, and
 * b hands it the results.
 */
public interface c {
    void onRequestPermissionsResult(int requestCode, String [] permissions, int [] grantResults);
}
