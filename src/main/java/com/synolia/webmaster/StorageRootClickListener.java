/*
 * Points the file browser at the external storage directory and lists it, but only when storage is
 * mounted read-write or read-only. In any other storage state, rootDir and the current listing
 * stay as they were.
 */
package com.synolia.webmaster;

import android.os.Environment;
import android.view.View;

final class StorageRootClickListener implements View.OnClickListener {
    private final FileBrowser browser;

    @Override
    public final void onClick(View v) {
        FileBrowser fileBrowser = browser;
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
            fileBrowser.rootDir = Environment.getExternalStorageDirectory().getPath();
            fileBrowser.listDirectory(fileBrowser.rootDir);
        }
    }

    StorageRootClickListener(FileBrowser browser) {
        this.browser = browser;
    }
}
