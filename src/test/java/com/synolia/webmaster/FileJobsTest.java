/*
 * Robolectric tests for the editor's file work: new documents, opening through FileBrowser, save
 * and save as, the unsaved-changes dialogs and the web preview. FileBrowser runs as a separate
 * activity built from the intent the editor started, and its result is handed back by hand.
 * browser() must run before finish() for each start, because finish() consumes the started intent
 * that browser() only peeks at. Dialogs are reached through the latest AlertDialog and its
 * buttons, each followed by idle() so that the posted work runs.
 */
package com.synolia.webmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-13: new document, open, save and save as, unsaved changes, preview. */
public class FileJobsTest extends EditorHarness {

    @Test
    public void newDocumentTakesThePickedTypesTemplate() {
        start();
        // The new-document menu item opens a dialog whose list offers document types, and entry 2
        // is CSS.
        shadowOf(editor).clickMenuItem(R.id.newDocument);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView types = dialog.findViewById(R.id.listTypes);
        assertEquals("CSS", types.getAdapter().getItem(2));
        types.performItemClick(null, 2, 2);
        // Picking CSS fills the buffer with the CSS template string, switches to edit mode 2 and
        // relabels the first function button to "{".
        assertEquals(editor.getString(R.string.str_css), text());
        assertEquals(2, editor.sourceEditor.editMode);
        assertEquals("{", editor.mButtonFN1.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** Runs the FileBrowser that the editor started, and returns its browser. */
    FileBrowser browser() {
        // Peeking leaves the started intent queued, so finish() can still take it and match the
        // result to the request.
        return Robolectric.buildActivity(FileBrowser.class, shadowOf(editor).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the browser's result back to the editor, as Android does when it finishes. */
    void finish(FileBrowser browser) {
        assertTrue(browser.isFinishing());
        // The editor receives the same intent it started, together with the browser's result
        // intent.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        idle();
    }

    void pick(FileBrowser browser, String name) {
        // The row is the name's position in displayNames, used both as the position and as the row
        // id.
        int row = browser.displayNames.indexOf(name);
        browser.getListView().performItemClick(null, row, row);
        idle();
    }

    @Test
    public void openFileBrowsesFoldersThenFilesAndLoadsThePickInItsEncoding() throws Exception {
        // b.css is written in ISO-8859-1, so the accented character only reads back correctly if
        // the editor decodes with the stored encoding.
        prefs().edit().putString("strEncoding", "iso-8859-1").commit();
        new File(dir, "sub").mkdir();
        write("a.html", "");
        Files.write(new File(dir, "b.css").toPath(), "\n\np { content: \"\u00e9\"; }".getBytes(StandardCharsets.ISO_8859_1));
        start();
        shadowOf(editor).clickMenuItem(R.id.openFile);
        FileBrowser browser = browser();
        // Picking a folder entry enters that folder.
        pick(browser, "site/");
        // Folders come first, after "../". fileTypes holds -1 for folders, 0 for the HTML file and
        // 2 for the CSS file.
        assertEquals(Arrays.asList("../", "sub/", "a.html", "b.css"), browser.displayNames);
        assertEquals(Arrays.asList(-1, -1, 0, 2), browser.fileTypes);
        // Row 3 is b.css, and its icon must come from the drawable for type 2.
        View row = browser.getListAdapter().getView(3, null, browser.getListView());
        assertEquals(R.drawable.file_type_2, shadowOf(row.findViewById(R.id.rowicon).getBackground()).getCreatedFromResId());
        pick(browser, "../");
        assertTrue(browser.displayNames.contains("site/"));
        pick(browser, "site/");
        pick(browser, "b.css");
        finish(browser);
        waitFor(() -> text().equals("\n\np { content: \"\u00e9\"; }"));
        assertEquals("b.css", editor.fileNameView.getText().toString());
        assertEquals(2, editor.sourceEditor.editMode);
        // The opened path is put at the head of the recent files list.
        assertEquals(new File(dir, "b.css").getPath(), editor.controller.settings.recentFiles.get(0));
    }

    /** An activity that takes permission results itself, as a_2 expects below API 23. */
    public static class ResultActivity extends Activity implements android.support.v4.app.OnRequestPermissionsResultCallback {
        int[] results;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // results stays null unless the callback arrives with request code 1.
            results = requestCode == 1 ? grantResults : null;
        }
    }

    @Test
    public void belowApi23ThePermissionRequestEndsInTheActivitysResult() {
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class).setup().get();
        int sdk = Build.VERSION.SDK_INT;
        // With SDK_INT forced to 22, requestPermissions takes the older branch and posts a
        // runnable. The finally block puts the real level back for the rest of the test run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // idle() runs the posted runnable. One requested permission gives a result array of length
        // 1.
        idle();
        assertEquals(1, activity.results.length);
    }

    @Test
    public void saveWritesNamedFilesAndAsksUntitledOnesForAName() throws Exception {
        start();
        // The document is untitled, so saving opens the browser in save mode with the default name
        // ".html".
        edit("xy");
        shadowOf(editor).clickMenuItem(R.id.saveFile);
        FileBrowser browser = browser();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.layoutBrowse).getVisibility());
        assertEquals(".html", browser.fileNameInput.getText().toString());
        pick(browser, "site/");
        // The fresh site folder holds no files in this test, so only "../" is listed.
        assertEquals(Arrays.asList("../"), browser.displayNames);
        browser.fileNameInput.setText("page.html");
        browser.findViewById(R.id.ButtonSave).performClick();
        finish(browser);
        File page = new File(dir, "page.html");
        assertEquals("xy", read(page));
        assertEquals("page.html", editor.fileNameView.getText().toString());
        // The cursor sits at the end after "xy", so the buffer becomes "xyz", and the asterisk
        // marks it as unsaved.
        edit("z");
        assertEquals("*page.html", editor.fileNameView.getText().toString());
        // A document that already has a name is saved straight to its file, without opening the
        // browser.
        shadowOf(editor).clickMenuItem(R.id.saveFile);
        assertEquals("xyz", read(page));
        assertEquals("page.html", editor.fileNameView.getText().toString());

        shadowOf(editor).clickMenuItem(R.id.saveFileAs);
        browser = browser();
        // Save as preselects the base name "page" without its extension, so typing replaces only
        // that part.
        assertEquals("page", browser.fileNameInput.getText().subSequence(browser.fileNameInput.getSelectionStart(), browser.fileNameInput.getSelectionEnd()).toString());
        browser.fileNameInput.setText("copy.css");
        browser.findViewById(R.id.ButtonSave).performClick();
        finish(browser);
        assertEquals("xyz", read(new File(dir, "copy.css")));
        assertEquals("copy.css", editor.fileNameView.getText().toString());
        // The new ".css" name switches the editor to mode 2 and puts the copy at the head of the
        // recent files.
        assertEquals(2, editor.sourceEditor.editMode);
        assertEquals(new File(dir, "copy.css").getPath(), editor.controller.settings.recentFiles.get(0));

        shadowOf(editor).clickMenuItem(R.id.saveFileAs);
        browser = browser();
        // workDir points to a folder that does not exist, so the write fails and an error dialog
        // titled with the file name appears.
        browser.workDir = dir.getPath() + "/missing/";
        browser.fileNameInput.setText("x.html");
        browser.findViewById(R.id.ButtonSave).performClick();
        finish(browser);
        assertEquals("Error saving x.html", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unsavedChangesAskBeforeExitNewOpenAndPreview() throws Exception {
        File page = write("page.html", "x");
        open(page);
        waitFor(() -> text().equals("x"));
        // The cursor is placed after "x", so the edit makes the buffer "xy".
        editor.sourceEditor.setSelection(1);
        edit("y");
        // Back with unsaved changes shows a three-button dialog, and Cancel only closes it while
        // the activity keeps running.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Save", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Don't save", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());

        shadowOf(editor).clickMenuItem(R.id.newDocument);
        // "Don't save" goes straight on to the type list and leaves the file as "x".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listTypes) != null);
        assertEquals("x", read(page));

        shadowOf(editor).clickMenuItem(R.id.openFile);
        // "Save" writes "xy" to the page first, then starts FileBrowser for the open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("xy", read(page));
        assertEquals(FileBrowser.class.getName(), shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        edit("z");
        click(editor.mButtonPreview);
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Autosave", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The preview dialog's Autosave button saves the page, turns on the autosave preference
        // and then loads the file's URL.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("xyz", read(page));
        assertTrue(prefs().getBoolean("checkboxAutoSave", false));
        assertEquals("file://" + page.getPath(), shadowOf(editor.webView).getLastLoadedUrl());
    }

    @Test
    public void previewShowsTheFileOrTheFoldersIndexAndBackReturns() throws Exception {
        // Swipe is turned on so that the horizontal swipe later in the test reloads the preview.
        prefs().edit().putBoolean("checkboxSwipe", true).commit();
        File page = write("page.html", "<b>hi</b>");
        open(page);
        waitFor(() -> text().equals("<b>hi</b>"));
        click(editor.mButtonPreview);
        String url = "file://" + page.getPath();
        assertEquals(url, shadowOf(editor.webView).getLastLoadedUrl());
        // The page-finished callback is called directly, so the code that runs after the page
        // loads, and its animation, goes ahead.
        shadowOf(editor.webView).getWebViewClient().onPageFinished(editor.webView, url);
        animate();
        assertEquals(View.VISIBLE, editor.previewLayout.getVisibility());
        assertEquals(View.GONE, editor.transitionsContainer.getVisibility());
        // While the preview shows, the editor container is gone and the action bar is hidden.
        assertFalse(editor.getActionBar().isShowing());
        click(editor.mButtonBack);
        animate();
        assertEquals(View.GONE, editor.previewLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.transitionsContainer.getVisibility());

        // Loading a blank page first means the later URL check can only pass if the swipe reloaded
        // the preview.
        editor.webView.loadUrl("about:blank");
        long now = SystemClock.uptimeMillis();
        // A swipe of 200 pixels to the right at height 300, spread over 40 ms.
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 300, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 300, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 220, 300, 0));
        idle();
        assertEquals(url, shadowOf(editor.webView).getLastLoadedUrl());

        // Ctrl+P opens the preview without the button.
        key(KeyEvent.KEYCODE_P, KeyEvent.META_CTRL_ON);
        animate();
        assertEquals(View.VISIBLE, editor.previewLayout.getVisibility());
        click(editor.mButtonBack);
        animate();

        // With index.html in the folder, previewing a CSS file loads the folder's index page
        // instead of the stylesheet.
        write("index.html", "<p>home</p>");
        stop();
        open(write("style.css", "p {}"));
        waitFor(() -> text().equals("p {}"));
        click(editor.mButtonPreview);
        assertEquals("file://" + dir.getPath() + "/index.html", shadowOf(editor.webView).getLastLoadedUrl());
    }
}
