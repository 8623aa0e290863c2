/*
 * Returns the browser's working directory and the typed file name to the caller as an OK result,
 * then closes the browser. An empty name does nothing, so the browser stays open until a name is
 * entered.
 */
package com.synolia.webmaster;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class FileBrowserConfirmListener implements View.OnClickListener {
    private final FileBrowser browser;

    @Override
    public final void onClick(View v) {
        FileBrowser fileBrowser = browser;
        String string = fileBrowser.fileNameInput.getText().toString();
        if (!string.equals("")) {
            Intent intent = new Intent();
            intent.putExtra("WorkDir", fileBrowser.workDir);
            intent.putExtra("FileName", string);
            fileBrowser.setResult(Activity.RESULT_OK, intent);
            fileBrowser.finish();
        }
    }

    FileBrowserConfirmListener(FileBrowser browser) {
        this.browser = browser;
    }
}
