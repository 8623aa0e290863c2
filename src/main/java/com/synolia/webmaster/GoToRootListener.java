package com.synolia.webmaster;

import android.view.View;

/**
 * Click handler that sends a FileBrowser to the filesystem root.
 */
final class GoToRootListener implements View.OnClickListener {
    private final FileBrowser browser;

    @Override
    public final void onClick(View view) {
        FileBrowser fileBrowser = this.browser;
        // rootDir is set before listing, so the browser's stored root matches the directory shown.
        fileBrowser.rootDir = "/";
        fileBrowser.listDirectory(fileBrowser.rootDir);
    }

    GoToRootListener(FileBrowser fileBrowser) {
        this.browser = fileBrowser;
    }
}
