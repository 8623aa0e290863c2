/*
 * Closes the file browser activity on any click, without setting a result.
 */
package com.synolia.webmaster;

import android.view.View;

final class FileBrowserCancelListener implements View.OnClickListener {
    private final FileBrowser browser;

    @Override
    public final void onClick(View v) {
        browser.finish();
    }

    FileBrowserCancelListener(FileBrowser browser) {
        this.browser = browser;
    }
}
