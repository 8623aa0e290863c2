package com.synolia.webmaster;

import android.content.Context;

/**
 * Reads the current file in the configured encoding. On failure it clears the file name and
 * returns null. In both cases the stored buffer text is cleared and the dirty flag reset.
 */
final class LoadFileFunction implements a.a.d.e {
    private final EditorController owner;

    @Override
    public final Object a(Object obj) {
        EditorController editorController = this.owner;
        Context context = (Context) obj;
        AppSettings appSettings = editorController.settings;
        FileStore fileStore = new FileStore(context);
        StringBuilder readFile = fileStore.readFile(appSettings.lastOpenedFile, appSettings.config.encoding);
        appSettings.clearText(context, false);
        if (readFile != null) {
            String readDirectory = fileStore.readDirectory;
            if (readDirectory != null && !readDirectory.equals("")) {
                appSettings.currentDirectory = readDirectory;
            }
            appSettings.currentFileName = fileStore.readFileName;
        } else {
            appSettings.lastOpenedFile = "";
            appSettings.currentFileName = "";
        }
        appSettings.hasContent = false;
        return readFile;
    }

    LoadFileFunction(EditorController editorController) {
        this.owner = editorController;
    }
}
