/*
 * Links the editor screen to the shared AppSettings: the open file, the recent-files list with
 * saved cursor positions, the dirty flag shown as a leading '*' in the title, and the preview
 * page. attach must run first, because every other method reads the settings, editor and adapters
 * it sets. Menu actions enter through dispatchAction, which may hand off to a save dialog when the
 * buffer has unsaved content, and otherwise reach handleMenuAction. Files load in loadFileAsync on
 * an I/O thread. The result comes back on the main thread, where the content is shown, the file
 * joins the recent list and the title is refreshed.
 */
package com.synolia.webmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

final class EditorController {
    AppSettings settings = null;
    Editor editor = null;
    /**
     * Adapter over settings.recentFiles; every change to that list is followed by
     * notifyDataSetChanged on this adapter.
     */
    ArrayAdapter<String> recentAdapter = null;
    /**
     * Backs the suggestion list with the source editor's completionLabels; EditorEventListener
     * refreshes it when completions change.
     */
    ArrayAdapter<String> suggestAdapter = null;

    final void attach(Editor editor) {
        this.editor = editor;
        this.settings = AppSettings.getInstance();
        AppSettings appSettings = this.settings;
        // recentFiles and recentFilePositions are parallel lists, one saved cursor position per
        // file at the same index, and every method here changes both together.
        appSettings.recentFiles = new ArrayList<>();
        appSettings.recentFilePositions = new ArrayList<>();
        // Must come after the lists are replaced above, since the adapter is handed
        // settings.recentFiles.
        this.recentAdapter = new RecentFilesAdapter(this, this.editor, this.settings.recentFiles);
        this.suggestAdapter = new ArrayAdapter<>(this.editor, R.layout.rowsuggest, this.editor.sourceEditor.completionLabels);
    }

    /**
     * Puts the current file at the top of the recent list with the editor's current cursor
     * position, then persists the list. An untitled buffer (empty or null lastOpenedFile) changes
     * nothing.
     */
    final void addRecentFile() {
        AppSettings appSettings = this.settings;
        Context context = this.editor.getBaseContext();
        boolean listChanged = false;
        int cursorPosition = this.editor.cursorPosition();
        if (!(appSettings.lastOpenedFile == null || appSettings.lastOpenedFile.equals(""))) {
            int i = 0;
            int foundIndex = -1;
            // Finds the current file; foundIndex stays -1 when it is not listed.
            while (true) {
                if (i >= appSettings.recentFiles.size()) {
                    break;
                } else if (appSettings.lastOpenedFile.equals(appSettings.recentFiles.get(i))) {
                    foundIndex = i;
                    break;
                } else {
                    i++;
                }
            }
            // new entries go to the top; the list keeps at most 11 files
            if (-1 == foundIndex) {
                // Both lists drop index 10 together, so each position stays with its file; with 11
                // entries, adding a new file removes the eleventh and the size stays 11.
                if (appSettings.recentFiles.size() >= 11) {
                    appSettings.recentFiles.remove(10);
                    appSettings.recentFilePositions.remove(10);
                }
                appSettings.recentFiles.add(0, appSettings.lastOpenedFile);
                appSettings.recentFilePositions.add(0, Integer.valueOf(cursorPosition));
                listChanged = true;
            } else if (foundIndex != 0) {
                appSettings.recentFiles.remove(foundIndex);
                appSettings.recentFilePositions.remove(foundIndex);
                appSettings.recentFiles.add(0, appSettings.lastOpenedFile);
                appSettings.recentFilePositions.add(0, Integer.valueOf(cursorPosition));
                listChanged = true;
            } else {
                // Already first: the order is unchanged and only its saved position is replaced,
                // so the adapter is not notified.
                appSettings.recentFilePositions.set(0, Integer.valueOf(cursorPosition));
            }
            // Persisted even when the order did not change, so the latest cursor position is
            // stored.
            appSettings.saveRecentFiles(context, cursorPosition);
        }
        if (listChanged) {
            this.recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * actionId 1 clears the whole recent list and its stored preference. actionId 0 makes the
     * chosen entry the preview file, if it still exists, and hides the list. The entry is read
     * before the branch, so pos must be a valid index even for a clear.
     */
    final void handleRecentAction(int pos, int actionId) {
        String item = this.settings.recentFiles.get(pos);
        if (actionId == 1) {
            AppSettings appSettings = this.settings;
            Context context = this.editor.getBaseContext();
            appSettings.recentFiles.clear();
            appSettings.recentFilePositions.clear();
            // The persisted "recentFiles" value is emptied as well as the in-memory lists.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("recentFiles", "");
            edit.apply();
            this.recentAdapter.notifyDataSetChanged();
        } else if (actionId == 0 && new File(item).exists()) {
            // RecentFilesAdapter colours the row equal to projectPreview, so the list is redrawn.
            this.settings.projectPreview = item;
            this.recentAdapter.notifyDataSetChanged();
            this.editor.setRecentVisible(false);
        }
    }

    /**
     * Reopens a recent file at its saved cursor position through dispatchAction with action 2,
     * which may first ask to save unsaved changes. An out-of-range pos is ignored, and a file that
     * no longer exists only shows a toast.
     */
    final void openRecentFile(int pos) {
        if (this.settings.recentFiles != null && pos < this.settings.recentFiles.size()) {
            String item = this.settings.recentFiles.get(pos);
            int cursorPosition = this.settings.recentFilePositions.get(pos).intValue();
            if (new File(item).exists()) {
                // Set before dispatching, because loadFileAsync displays the content at
                // settings.settings.cursorPosition.
                this.settings.settings.cursorPosition = cursorPosition;
                dispatchAction(2, item);
                this.editor.setRecentVisible(false);
                return;
            }
            Toast.makeText(this.editor, R.string.no_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the rate-it count 9 both to preferences and to the in-memory settings, so the two
     * agree.
     */
    final void stopAskingForRating() {
        AppSettings.saveRateItCount(this.editor.getBaseContext(), 9);
        this.settings.settings.rateItCount = 9;
    }

    /**
     * Reloads settings and acts on the bit flags that AppSettings.loadSettings returns. Bit 1
     * means reload and bit 32 means recalc, and the method returns the reload bit. For example,
     * flags 33 (1 and 32) after startup reload the file and return true; the cursor reset is
     * skipped because the reload branch wins.
     */
    final boolean loadSettings(boolean onStartup, Uri fileUri) {
        int flags = this.settings.loadSettings(this.editor.getBaseContext(), onStartup, fileUri);
        boolean reload = (flags & 1) != 0;
        boolean recalc = (flags & 32) != 0;
        if (!onStartup) {
            // Skipped on startup; later calls push the reloaded settings into the editor.
            this.editor.applySettings(this.settings.settings);
        }
        if (!this.isUntitled()) {
            // For a named file, the text type is always derived from the file name.
            this.settings.settings.textType = this.editor.resolveFileType(this.settings.lastOpenedFile);
        }
        if (onStartup) {
            // The adapter is notified only when loadRecentFiles reports that it changed the list.
            if (this.settings.loadRecentFiles(this.editor.getBaseContext())) {
                this.recentAdapter.notifyDataSetChanged();
            }
            // Bits 2 and 4 both restore the text buffered in settings; bits 8 and 16 both read the
            // file from disk. Checks run in that order and only the first set bit acts.
            if ((flags & 2) != 0) {
                int length = this.settings.settings.content.length();
                // Empty buffered text is not restored, but the title is still updated.
                if (length != 0) {
                    this.editor.restoreState(length, this.settings.settings);
                }
                updateTitle();
            } else if ((flags & 4) != 0) {
                int length2 = this.settings.settings.content.length();
                if (length2 != 0) {
                    this.editor.restoreState(length2, this.settings.settings);
                }
                updateTitle();
                new StringBuilder("STATE_FROM_BUFFER_HASNAME=").append(this.settings.lastOpenedFile);
            } else if ((flags & 8) != 0) {
                loadFileAsync(this.editor.getBaseContext());
            } else if ((flags & 16) != 0) {
                loadFileAsync(this.editor.getBaseContext());
            }
        } else if (reload) {
            // A reload of an untitled buffer has no file to read, so only the title is refreshed.
            if (!this.isUntitled()) {
                loadFileAsync(this.editor.getBaseContext());
            } else {
                updateTitle();
            }
        } else {
            if (recalc) {
                this.editor.resetCursor();
            }
            // One-shot requests: each flag is cleared before acting, so it takes effect once.
            if (this.settings.rateNowRequested) {
                this.settings.rateNowRequested = false;
                Editor editor = this.editor;
                editor.openUrl(editor.marketUrl);
            }
            // Showing the help reference cancels any pending preview restore; otherwise a pending
            // restore reopens the preview.
            if (this.settings.helpNowRequested) {
                this.settings.helpNowRequested = false;
                this.editor.loadReference(true);
                this.settings.pendingRestore = false;
            } else if (this.settings.pendingRestore) {
                openPreview();
            }
        }
        new StringBuilder("load settings, onStartup=").append(onStartup).append(", reload=").append(reload)
                .append(", recalc=").append(recalc).append(", filename=").append(this.settings.lastOpenedFile);
        return reload;
    }

    final void setNaviVisible(boolean visible) {
        this.editor.setNaviVisible(visible, this.settings.settings.useHotkeys);
    }

    private boolean isAutoSave() {
        return this.settings.settings.autoSave;
    }

    final void syncEditorView() {
        this.editor.sourceEditor.requestRecolor();
    }

    final void reloadEditor() {
        this.editor.setRecentVisible(false);
    }

    /**
     * The dirty state lives in settings.hasContent, and the title shows it as a leading '*'.
     */
    final void setDirty(boolean dirty) {
        this.settings.hasContent = dirty;
        updateTitle();
    }

    /**
     * Untitled means lastOpenedFile is the empty string.
     */
    final boolean isUntitled() {
        return this.settings.lastOpenedFile.equals("");
    }

    final void updateBrowserPath() {
        this.editor.openFileBrowser(this.settings.currentDirectory, this.settings.lastOpenedFile);
    }

    /**
     * Builds the title from the file name, or the untitled string, with a '*' prefix when dirty,
     * and writes the view only when its star state or text differs. Example: a dirty index.html
     * shows "*index.html"; after a successful save, hasContent is false and the next call shows
     * "index.html".
     */
    final void updateTitle() {
        boolean z = this.settings.hasContent;
        String string = this.isUntitled() ? this.editor.getResources().getString(R.string.untitled) : this.settings.currentFileName;
        if (z) {
            string = '*' + string;
        }
        String str = string;
        Editor editor = this.editor;
        CharSequence text = editor.fileNameView.getText();
        // Whether the title on screen already carries the dirty star.
        boolean z2 = text.length() > 0 && '*' == text.charAt(0);
        if (z) {
            if (!z2 || !text.equals(str)) {
                editor.fileNameView.setText(str);
            }
        } else if (z2 || !text.equals(str)) {
            editor.fileNameView.setText(str);
        }
    }

    /**
     * Turns auto-save on in memory and persists the "checkboxAutoSave" preference so both stay in
     * step.
     */
    private void enableAutoSave() {
        this.settings.settings.autoSave = true;
        AppSettings.savePreferenceFlag(this.editor.getBaseContext(), "checkboxAutoSave", true);
    }

    /**
     * A pending restore is kept only while the preview is shown; passing dirty false always clears
     * it.
     */
    final void setPendingRefresh(boolean dirty, boolean pending) {
        this.editor.setPreviewVisible(dirty);
        this.settings.pendingRestore = pending && dirty;
    }

    /**
     * Chooses what the preview loads. Text types 0 and 3 show the open file itself. Other types
     * show the chosen preview file, or else the directory's index.html. An untitled buffer is
     * rendered from the editor's text.
     */
    private void openPreview() {
        String str;
        if (!this.isUntitled()) {
            if (this.settings.settings.textType == 0 || 3 == this.settings.settings.textType) {
                str = "file://" + this.settings.lastOpenedFile;
            } else if (this.settings.projectPreview.equals("")) {
                // without a chosen preview file the project's index.html is shown
                str = "file://" + this.settings.currentDirectory + "/index.html";
                // If index.html is missing, a toast asks the user to choose a preview file and
                // nothing is loaded.
                if (!new File(this.settings.currentDirectory + "/index.html").exists()) {
                    Toast.makeText(this.editor, this.editor.getString(R.string.set_preview_file), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                str = "file://" + this.settings.projectPreview;
            }
            this.editor.loadPage(str, null, this.settings.settings.encoding, true);
            return;
        }
        // With no file URL, the unsaved editor text is passed as the page content.
        this.editor.loadPage(null, this.editor.getEditorText(), this.settings.settings.encoding, true);
    }

    /**
     * Turns the loading indicator on, reads the file with LoadFileFunction on the io scheduler,
     * and handles the result on the main thread. LoadErrorConsumer turns the indicator off on
     * error and LoadErrorAction on completion.
     */
    final void loadFileAsync(Context context) {
        this.editor.setLoading(true);
        Observable<Context> observable = Observable.just(context);
        observable.map(new LoadFileFunction(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(builder -> {
            if (builder != null) {
                // displayContent runs first, so addRecentFile below records the cursor position
                // just restored. The file type, title and recolor then use the name and state that
                // LoadFileFunction already updated.
                this.editor.displayContent(builder, this.settings.settings.cursorPosition);
                this.settings.settings.textType = this.editor.resolveFileType(this.settings.lastOpenedFile);
                addRecentFile();
                updateTitle();
                syncEditorView();
            }
        }, new LoadErrorConsumer(this), new LoadErrorAction(this));
    }

    /**
     * Runs a menu action, optionally after a save. 0 previews; 1 opens the new-file type dialog; 2
     * opens a file, or the file browser when filename is null; 3 clears the buffer and finishes
     * the activity; 5 turns on auto-save and previews; 6 opens the file browser with no path. Any
     * other id does nothing after the save.
     */
    final void handleMenuAction(int actionId, String filename, boolean saveFirst) {
        if (saveFirst) {
            // Whether the buffer is untitled decides where saveSession puts the text: preferences
            // for untitled text, disk for a named file.
            saveSession(this.isUntitled());
        }
        switch (actionId) {
            case 0:
                openPreview();
                return;
            case 1: {
                Editor editor = this.editor;
                // If the inflater or the inflated layout is missing, no dialog is shown.
                LayoutInflater inflater = (LayoutInflater) editor.getSystemService("layout_inflater");
                if (inflater != null) {
                    View view = inflater.inflate(R.layout.newfile,
                            (ViewGroup) editor.findViewById(R.id.layoutNewFile));
                    if (view != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(editor);
                        ListView typeList = (ListView) view.findViewById(R.id.listTypes);
                        builder.setView(view);
                        builder.setTitle(editor.getString(R.string.select_file_type));
                        // The type list shows editor.fileTypeValues, and DialogItemClickListener
                        // handles a choice together with the dialog it belongs to.
                        ArrayAdapter adapter = new ArrayAdapter<>(editor, R.layout.rowtypes, editor.fileTypeValues);
                        AlertDialog dialog = builder.setNegativeButton(editor.getString(R.string.cnl), NoOpDialogListener.NO_OP_LISTENER).create();
                        typeList.setOnItemClickListener(new DialogItemClickListener(editor, dialog));
                        typeList.setAdapter(adapter);
                        dialog.show();
                    }
                }
                return;
            }
            case 2: {
                if (filename == null) {
                    Editor editor = this.editor;
                    String workDir = this.settings.currentDirectory;
                    try {
                        Intent intent = new Intent();
                        intent.setClass(editor, FileBrowser.class);
                        // No WorkDir extra is added when the current directory is empty.
                        if (!workDir.equals("")) {
                            intent.putExtra("WorkDir", workDir);
                        }
                        editor.startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        Log.e("webmaster", e.getMessage());
                    }
                    return;
                }
                // Recorded before loading, because LoadFileFunction reads lastOpenedFile.
                this.settings.setOpenedFile(filename, "");
                loadFileAsync(this.editor);
                return;
            }
            case 3:
                // Without a prior save, the dirty flag is dropped so the title loses its '*'
                // before the buffer is cleared and the activity finishes.
                if (!saveFirst) {
                    setDirty(false);
                }
                this.settings.clearText(this.editor.getBaseContext(), false);
                this.editor.finish();
                return;
            case 5:
                // Case 5 breaks instead of returning, so control reaches openPreview after the
                // switch.
                if (!isAutoSave()) {
                    enableAutoSave();
                    break;
                }
                break;
            case 6:
                this.editor.openFileBrowser("", "");
                return;
            default:
                return;
        }
        // Reached only from case 5, the one case that leaves the switch with break.
        openPreview();
    }

    // With unsaved changes the user may be asked first; returns whether the action ran right away.
    final boolean dispatchAction(int actionId, String filename) {
        boolean handled = false;
        boolean proceed = true;
        // A clean buffer runs the action at once and dispatchAction returns true; the save inside
        // handleMenuAction then writes no file, because hasContent is false, and only stores the
        // file name and cursor.
        if (!this.settings.hasContent) {
            handleMenuAction(actionId, filename, true);
        } else {
            switch (actionId) {
                // Unsaved -1 on an untitled buffer opens the save dialog and stops. On a named
                // buffer it goes to handleMenuAction, which saves and then does nothing, because
                // -1 has no case there.
                case -1:
                    if (isUntitled()) {
                        this.editor.showSaveDialog(actionId, isUntitled(), false, filename);
                        proceed = false;
                        break;
                    }
                    proceed = true;
                    break;
                case 0:
                    // With auto-save off, a preview request opens the save dialog; its third
                    // argument is true only for a named buffer. With auto-save on, the preview
                    // proceeds and the save happens inside handleMenuAction. The web cache is
                    // cleared either way.
                    if (!isAutoSave()) {
                        this.editor.showSaveDialog(actionId, isUntitled(), !isUntitled() && !isAutoSave(), filename);
                    } else {
                        handled = true;
                    }
                    this.editor.clearWebCache();
                    proceed = handled;
                    break;
                case 1:
                case 2:
                    // New and open both wait for the save dialog and return false.
                    this.editor.showSaveDialog(actionId, isUntitled(), false, filename);
                    proceed = false;
                    break;
                case 3:
                    this.editor.showSaveDialog(actionId, isUntitled(), false, filename);
                    proceed = false;
                    break;
                // Saves as an untitled session, which buffers the text in preferences, then
                // reports false without running any action.
                case 4:
                    saveSession(true);
                    proceed = false;
                    break;
                case 5:
                    if (!isAutoSave()) {
                        enableAutoSave();
                    }
                    this.editor.clearWebCache();
                    proceed = true;
                    // After enabling auto-save, the id becomes 0, so handleMenuAction saves and
                    // previews.
                    actionId = 0;
                    break;
                default:
                    proceed = false;
                    break;
            }
            if (proceed) {
                handleMenuAction(actionId, filename, true);
            }
        }
        return proceed;
    }

    // Untitled text is kept in the preferences; a named file is written to disk.
    final boolean saveSession(boolean untitled) {
        // Returns true only when a named file was written to disk; an untitled save, a clean
        // buffer or a failed write all return false.
        boolean result = true;
        AppSettings appSettings = this.settings;
        Editor editor2 = this.editor;
        Context context = editor2.getBaseContext();
        Editable editorText = editor2.getEditorText();
        int cursorPosition = editor2.cursorPosition();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        boolean writeFile = !untitled;
        boolean saved;
        if (writeFile) {
            if (appSettings.hasContent) {
                // On a failed write, FileBrowser.showKitKatMessage is called and hasContent stays
                // true, so the title keeps its '*'.
                if (new TextFileStore(context).writeFile(appSettings.lastOpenedFile, editorText, appSettings.settings.encoding)) {
                    saved = true;
                } else {
                    FileBrowser.showKitKatMessage(context);
                    saved = false;
                }
            } else {
                saved = false;
            }
            // For a named file, the text buffered in preferences and settings is emptied whether
            // or not the write succeeded.
            edit.putString("textContent", "");
            appSettings.setTextContent("");
        } else if (appSettings.hasContent) {
            // Dirty untitled text is buffered in settings and preferences, together with its text
            // type.
            appSettings.setTextContent(editorText.toString());
            edit.putString("textContent", appSettings.settings.content);
            edit.putInt("textType", appSettings.settings.textType);
            saved = false;
        } else {
            edit.putString("textContent", "");
            appSettings.setTextContent("");
            saved = false;
        }
        // The file name and cursor are stored on every path, and a single apply commits all the
        // preference edits together.
        edit.putString("lastOpenedFile", appSettings.lastOpenedFile);
        edit.putInt("cursorPosition", cursorPosition);
        edit.apply();
        // Only a named file updates the recent list's stored position.
        if (!appSettings.lastOpenedFile.isEmpty()) {
            appSettings.saveRecentFiles(context, cursorPosition);
        }
        // Only a successful disk write clears the dirty flag, and only then is the title
        // refreshed.
        if (writeFile && saved) {
            appSettings.hasContent = false;
        }
        if (saved) {
            if (!untitled) {
                updateTitle();
            }
        } else {
            result = false;
        }
        return result;
    }

    final void setToolbarVisible(boolean visible) {
        boolean z;
        // GONE rather than INVISIBLE, so a hidden toolbar takes no layout space.
        this.settings.settings.showToolbar = visible;
        Editor editor = this.editor;
        if (!this.settings.settings.showToolbar) {
            z = false;
        } else {
            z = true;
        }
        // The toolbar follows the setting, which is also persisted.
        editor.mainToolbar.setVisibility(z ? View.VISIBLE : View.GONE);
        AppSettings.savePreferenceFlag(this.editor.getBaseContext(), "showToolbar", this.settings.settings.showToolbar);
    }
}
