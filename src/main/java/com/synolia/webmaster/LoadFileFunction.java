package com.synolia.webmaster;

import android.content.Context;

/**
 * Reads the current file in the configured encoding. On failure it clears the file name and
 * returns null. In both cases the stored buffer text is cleared and the dirty flag reset.
 */
final class LoadFileFunction implements io.reactivex.functions.Function {
    private final EditorController owner;

    @Override
    public final Object apply(Object obj) {
        EditorController editorController = this.owner;
        Context context = (Context) obj;
        AppSettings appSettings = editorController.settings;
        TextFileStore fileStore = new TextFileStore(context);
        StringBuilder readFile = fileStore.readFile(appSettings.lastOpenedFile, appSettings.settings.encoding);
        appSettings.clearText(context, false);
        if (readFile != null) {
            String readDirectory = fileStore.parentPath;
            if (readDirectory != null && !readDirectory.equals("")) {
                appSettings.currentDirectory = readDirectory;
            }
            appSettings.currentFileName = fileStore.fileName;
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
