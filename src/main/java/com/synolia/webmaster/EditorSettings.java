/*
 * Holds the editor's option flags, sizes, text and encoding, with initial values set in an
 * instance initializer. These initial values stand until AppSettings.loadSettings overwrites them
 * with stored values or its own fallbacks. The fallbacks are not all the same; for autoSave the
 * initializer gives true while loadSettings falls back to false.
 */
package com.synolia.webmaster;

/**
 * Editor options, kept in shared preferences.
 */
final class EditorSettings {
    boolean useHotkeys, wordComplete, autoSave, showToolbar, nightMode,
            numbering, completeEnabled, jQueryEnabled, indentEnabled, wrapEnabled,
            swipeEnabled, fullScreen;
    int textType, cursorPosition, fontSize, rateItCount;
    String content, encoding;

    {
        useHotkeys = false;
        wordComplete = false;
        autoSave = true;
        showToolbar = true;
        nightMode = true;
        numbering = true;
        completeEnabled = true;
        jQueryEnabled = false;
        indentEnabled = true;
        wrapEnabled = true;
        swipeEnabled = false;
        fullScreen = false;
        textType = 0;
        cursorPosition = 0;
        fontSize = 16;
        // A null encoding lets the first loadSettings call after start-up treat the stored
        // encoding as new.
        encoding = null;
        rateItCount = 10;
    }
}
