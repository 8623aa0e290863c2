/*
 * Keeps one shared set of editor options and session state, and syncs it with the app's default
 * shared preferences. loadSettings reads every option. When a key is missing it writes the default
 * back, so later reads find it. It returns bit flags that tell the caller what to do next. The
 * flags differ between the start-up call and later calls, for example after the settings screen
 * closes. setOpenedFile splits a path into file name and directory. saveRecentFiles and
 * loadRecentFiles store the recent-file list as newline-separated "path;position" entries.
 */
package com.synolia.webmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Application settings, loaded from and saved to shared preferences.
 */
final class AppSettings {
    /**
     * Created on the first getInstance call; every later caller gets the same object, so all
     * fields below are shared state.
     */
    private static AppSettings instance = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Holds the persisted options that loadSettings fills; its own initial values apply only until
     * then.
     */
    EditorSettings settings = new EditorSettings();

    /**
     * These two flags are filled only by loadSettings calls made after start-up, from one-shot
     * preference keys.
     */
    boolean rateNowRequested = false;
    boolean helpNowRequested = false;
    String projectPreview = "";
    String currentDirectory = "";
    String lastOpenedFile = "";
    String currentFileName = "";
    boolean pendingRestore = false;

    /**
     * File Paths of recent files
     */
    ArrayList<String> recentFiles = null;
    /**
     * Stored positions of the recent files.
     */
    ArrayList<Integer> recentFilePositions = null;
    /**
     * Becomes true when start-up finds non-empty saved text, and false when a file arrives through
     * a Uri.
     */
    boolean hasContent = false;

    /**
     * Saves the rate-it counter.
     *
     * @param context the context
     * @param value   the value
     */
    static void saveRateItCount(Context context, int value) {
        // apply() writes asynchronously; the value is visible to later reads of the same
        // preferences at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("showRateIt", value);
        editor.apply();
    }

    /**
     * Load settings int.
     *
     * @param context        context of activity
     * @param atStartUpPhase at start up phase
     * @return bit flags: 0x01 encoding changed; 0x02 start new file; 0x04 restore text;
     *         0x08 file from uri; 0x10 reopen last file; 0x20 font size changed
     */
    final int loadSettings(Context context, boolean atStartUpPhase, Uri uri) {
        // Both branches share the same preferences object, so the write-backs below go to the same
        // store that is read here.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Each option follows the same pattern: read it with a fallback, then persist that
        // fallback if the key was absent.
        settings.nightMode = sp.getBoolean("checkboxNight", true);
        if (!sp.contains("checkboxNight")) {
            savePreferenceFlag(context, "checkboxNight", settings.nightMode);
        }
        settings.autoSave = sp.getBoolean("checkboxAutoSave", false);
        if (!sp.contains("checkboxAutoSave")) {
            savePreferenceFlag(context, "checkboxAutoSave", settings.autoSave);
        }
        settings.swipeEnabled = sp.getBoolean("checkboxSwipe", false);
        if (!sp.contains("checkboxSwipe")) {
            savePreferenceFlag(context, "checkboxSwipe", settings.swipeEnabled);
        }
        settings.fullScreen = sp.getBoolean("checkboxFull", false);
        if (!sp.contains("checkboxFull")) {
            savePreferenceFlag(context, "checkboxFull", settings.fullScreen);
        }
        settings.useHotkeys = sp.getBoolean("useHotkeys", false);
        if (!sp.contains("useHotkeys")) {
            savePreferenceFlag(context, "useHotkeys", settings.useHotkeys);
        }
        settings.wrapEnabled = sp.getBoolean("checkboxWrap", true);
        if (!sp.contains("checkboxWrap")) {
            savePreferenceFlag(context, "checkboxWrap", settings.wrapEnabled);
        }
        settings.numbering = sp.getBoolean("checkboxNumbering", true);
        if (!sp.contains("checkboxNumbering")) {
            savePreferenceFlag(context, "checkboxNumbering", settings.numbering);
        }
        settings.completeEnabled = sp.getBoolean("checkboxComplete", true);
        if (!sp.contains("checkboxComplete")) {
            savePreferenceFlag(context, "checkboxComplete", settings.completeEnabled);
        }
        settings.wordComplete = sp.getBoolean("wordComplete", false);
        if (!sp.contains("wordComplete")) {
            savePreferenceFlag(context, "wordComplete", settings.wordComplete);
        }
        settings.jQueryEnabled = sp.getBoolean("checkboxJQuery", false);
        if (!sp.contains("checkboxJQuery")) {
            savePreferenceFlag(context, "checkboxJQuery", settings.jQueryEnabled);
        }
        settings.indentEnabled = sp.getBoolean("checkboxIndent", true);
        if (!sp.contains("checkboxIndent")) {
            savePreferenceFlag(context, "checkboxIndent", settings.indentEnabled);
        }
        // The counter defaults to 10 and is stored as an int, unlike the boolean flags around it.
        settings.rateItCount = sp.getInt("showRateIt", 10);
        if (!sp.contains("showRateIt")) {
            saveRateItCount(context, settings.rateItCount);
        }
        settings.showToolbar = sp.getBoolean("showToolbar", true);
        if (!sp.contains("showToolbar")) {
            savePreferenceFlag(context, "showToolbar", settings.showToolbar);
        }

//        for the encoding..
        int result = 0;
        // A missing encoding key is set to utf-8 and saved without raising 0x01, even after
        // start-up.
        if (!sp.contains("strEncoding")) {
            settings.encoding = "utf-8";
            saveEncoding(context);
        } else {
            String encoding = sp.getString("strEncoding", "utf-8");
            // A stored empty string is treated the same as utf-8.
            if (encoding.equals("")) {
                encoding = "utf-8";
            }
            // At start-up the stored encoding is taken silently; on later calls a difference from
            // the current one is saved and reported as 0x01.
            if (atStartUpPhase) {
                settings.encoding = encoding;
            } else {
                boolean differs;
                // EditorSettings starts with a null encoding, so the first post-start-up compare
                // counts any stored value as a change.
                if (settings.encoding == null) {
                    differs = true;
                } else differs = !encoding.equals(settings.encoding);

                if (differs) {
                    settings.encoding = encoding;
                    saveEncoding(context);
                    result |= 0x01;
                }
            }
        }

        // The size is stored as a string; "abc" fails to parse and leaves 16, while "18" against a
        // current 16 updates the field.
        int fontSize = 16;
        String fontSizeStr = sp.getString("fontSize", "16");
        try {
            fontSize = Integer.parseInt(fontSizeStr);
        } catch (NumberFormatException nfe) {
        }
        if (fontSize != settings.fontSize) {
            settings.fontSize = fontSize;
            // The size is still updated at start-up, but only later calls report it with 0x20.
            if (!atStartUpPhase) {
                result |= 0x20;
            }
        }

//        load other settings on app start-up
        if (atStartUpPhase) {
//            load from intent
            if (uri != null) {
                // A file passed in through the Uri takes precedence over any saved text and
                // cursor.
                lastOpenedFile = uri.getPath();
                result |= 0x08;
                hasContent = false;
            } else {
                settings.textType = sp.getInt("textType", 0);
                settings.cursorPosition = sp.getInt("cursorPosition", 0);
                // A negative stored cursor is clamped to 0 before use.
                if (settings.cursorPosition < 0) settings.cursorPosition = 0;
                setTextContent(sp.getString("textContent", ""));
                if (!settings.content.isEmpty()) {
                    hasContent = true;
                }
//                if no text, but there is path for previous file
                lastOpenedFile = sp.getString("lastOpenedFile", "");
                // Example: saved text "abc" with lastOpenedFile "/x/a.html" gives 0x04 and sets
                // name and directory. Empty text with that path gives 0x10. No saved path gives
                // 0x02, even if text was restored.
                if (!lastOpenedFile.equals("")) {
                    projectPreview = sp.getString("projectPreview", "");

                    if (settings.content.isEmpty()) {
                        result |= 0x10;
                    } else {
                        result |= 0x04; // restore
                        setOpenedFile(lastOpenedFile, null);
                    }
                } else {
                    result |= 0x02; // start blank
                }
            }
        } else {
            // Each request is read once and then reset to false, so it is acted on by a single
            // call only.
            rateNowRequested = sp.getBoolean("rateNow", false);
            if (rateNowRequested) {
                savePreferenceFlag(context, "rateNow", false);
            }
            helpNowRequested = sp.getBoolean("helpNow", false);
            if (helpNowRequested) {
                savePreferenceFlag(context, "helpNow", false);
            }
        }  // settings other than for app start-up

        // Example: a later call where the encoding changed from utf-8 and the font went from 16 to
        // 18 returns 0x01 | 0x20 = 0x21.
        return result;
    }

    /**
     * Example: "/sdcard/site/index.html" with a null directory gives name "index.html" and
     * directory "/sdcard/site".
     */
    final void setOpenedFile(String filePath, String fromDirectory) {
        lastOpenedFile = filePath;
        if (filePath.isEmpty()) {
            currentFileName = "";
        } else {
            currentFileName = filePath.substring(filePath.lastIndexOf('/') + 1);
        }
        // A non-null fromDirectory replaces the directory taken from the path.
        if (fromDirectory == null) {
            if (!currentFileName.isEmpty()) {
                currentDirectory = filePath.substring(0, filePath.lastIndexOf('/'));
            } else {
                currentDirectory = "";
            }
        } else {
            currentDirectory = fromDirectory;
        }
    }

    /**
     * Save recent files.
     *
     * @param cc      context
     * @param fileOri position stored for the first entry
     */
    final void saveRecentFiles(Context cc, int fileOri) {
        // Example: files ["/a.html", "/b.css"], positions [5, 12], fileOri 40 write
        // "/a.html;40\n/b.css;12"; the first position is overwritten in memory too.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < recentFiles.size(); i++) {
            if (i != 0) sb.append("\n");
            else {
                recentFilePositions.set(0, fileOri);
            }
            sb.append(recentFiles.get(i));
            sb.append(";");
            sb.append(recentFilePositions.get(i));
        }
        // With an empty list nothing is written, so the previously stored string stays.
        if (sb.length() > 0) {
            SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(cc);
            SharedPreferences.Editor ed = mPref.edit();
            ed.putString("recentFiles", sb.toString());
            ed.apply();
        }
    }

    final void setTextContent(String text) {
        settings.content = text;
    }

    /**
     * Clear text.
     *
     * @param context            the context
     * @param keepCursorPosition when true, the stored cursor position is reset to 0
     */
    final void clearText(Context context, boolean keepCursorPosition) {
        // Clears the in-memory text and the stored textContent together.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        setTextContent("");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("textContent", "");
        // Only the stored cursor is reset; settings.cursorPosition in memory is left as it was.
        if (keepCursorPosition)
            editor.putInt("cursorPosition", 0);
        editor.apply();
    }

    /**
     * Retrieve recent files.
     *
     * @param context the context
     * @return the boolean
     */
    final boolean loadRecentFiles(Context context) {
        // Example: "/a.html;40\n/b.css" gives files ["/a.html", "/b.css"] and positions [40, 0].
        // The result is true when at least one entry was read.
        boolean success = false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String s = sp.getString("recentFiles", "");
        if (!(s.equals(""))) {
            String[] strings = s.split("\n");
            // The lists are cleared only when something is stored, so an empty preference leaves
            // the current lists untouched.
            recentFiles.clear();
            recentFilePositions.clear();
            for (String f : strings) {
                int n1 = f.indexOf(';');
                // An entry without ';' is kept as a path with position 0.
                if (-1 == n1) {
                    recentFiles.add(f);
                    recentFilePositions.add(0);
                } else {
                    String[] sItem = f.split(";");
                    recentFiles.add(sItem[0]);
                    int n = 0;
                    // A position that does not parse as an integer is stored as 0.
                    try {
                        n = Integer.valueOf(sItem[1]);
                    } catch (NumberFormatException e) {
                    }
                    recentFilePositions.add(n);
                }
                success = true;
            }
        }
        return success;
    }

    /**
     * permanently save boolean flag
     * Save preferences.
     *
     * @param context the context
     * @param key     the key
     * @param isYes   the is yes
     */
    static void savePreferenceFlag(Context context, String key, boolean isYes) {
        // Shared by loadSettings for its write-backs and for resetting the rateNow and helpNow
        // requests.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, isYes);
        editor.apply();
    }

    private void saveEncoding(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null encoding writes nothing, so any stored value stays.
        if (settings.encoding != null) {
            editor.putString("strEncoding", settings.encoding);
        }
        editor.apply();
    }

}
