/*
 * Runs on the I/O thread to read lastOpenedFile in the configured encoding and point the settings
 * at the result. A successful read updates the directory and file name; a failed read leaves the
 * buffer untitled.
 */
package com.synolia.webmaster;

import android.content.Context;

final class LoadFileFunction implements io.reactivex.functions.Function<Context, StringBuilder> {
    private final EditorController owner;

    @Override
    public final StringBuilder apply(Context context) {
        EditorController editorController = this.owner;
        AppSettings appSettings = editorController.settings;
        TextFileStore fileStore = new TextFileStore(context);
        StringBuilder contents = fileStore.readFile(appSettings.lastOpenedFile, appSettings.settings.encoding);
        // The buffered text is cleared whether or not the read worked.
        appSettings.clearText(context, false);
        if (contents != null) {
            String parentPath = fileStore.parentPath;
            // The working directory changes only when the store reports a non-empty parent path.
            if (parentPath != null && !parentPath.equals("")) {
                appSettings.currentDirectory = parentPath;
            }
            appSettings.currentFileName = fileStore.fileName;
        } else {
            appSettings.lastOpenedFile = "";
            appSettings.currentFileName = "";
        }
        // After any load attempt, the buffer counts as clean.
        appSettings.hasContent = false;
        return contents;
    }

    LoadFileFunction(EditorController editorController) {
        this.owner = editorController;
    }
}
