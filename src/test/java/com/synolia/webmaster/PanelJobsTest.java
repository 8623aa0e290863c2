/*
 * Covers the editor's panels and settings through its real inputs: menu clicks, key events, list
 * clicks and preference clicks. Shared setup comes from EditorHarness. Settings are changed by
 * writing shared preferences directly; back() then pauses and resumes the editor, and the
 * assertions show the editor reapplying those preferences. settings() checks that the editor
 * itself started Preferences and builds that activity from the same intent.
 */
package com.synolia.webmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 14-19: reference and help, recent files, settings, toolbar, volume-key hotkeys, exit. */
public class PanelJobsTest extends EditorHarness {

    /** Opens Preferences from the editor's menu, as the editor starts it. */
    Preferences settings() {
        // getNextStartedActivity removes the intent it returns. A later call therefore sees only
        // activities started after this one.
        shadowOf(editor).clickMenuItem(R.id.menuSettings);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, intent).setup().get();
    }

    /** Returns to the editor from another screen. */
    void back() {
        // Pausing and then resuming the harness's activity stands in for returning from
        // Preferences. Idling afterwards lets posted work finish before the test asserts.
        activity.pause().resume();
        idle();
    }

    @Test
    public void longPressOnPreviewOpensTheModesReferenceAtTheWordAndHelpOpensHelp() {
        start();
        type("<div>");
        // The cursor is placed inside the word "div" of "<div>", so the reference can jump to that
        // tag.
        editor.sourceEditor.setSelection(2);
        assertTrue(editor.mButtonPreview.performLongClick());
        // The reference page loads first without an anchor, and the anchored URL follows later,
        // which is why it is awaited rather than asserted at once.
        assertEquals("file:///android_asset/html/html.html", shadowOf(editor.webView).getLastLoadedUrl());
        waitFor(() -> "file:///android_asset/html/html.html#div".equals(shadowOf(editor.webView).getLastLoadedUrl()));
        assertEquals("Reference", editor.textViewPreview.getText().toString());

        Preferences preferences = settings();
        // helpPref is reached through a static field on Preferences. Clicking it finishes the
        // settings screen, and the help page loads only after back().
        Preferences.helpPref.getOnPreferenceClickListener().onPreferenceClick(Preferences.helpPref);
        assertTrue(preferences.isFinishing());
        back();
        assertEquals("file:///android_asset/html/help.html", shadowOf(editor.webView).getLastLoadedUrl());
    }

    @Test
    public void recentFilesReopenAtTheirCursorAndOfferPreviewClearAndRating() throws Exception {
        // Each entry is inserted at the front, so the final order is a, b, c, d. The first one
        // written (d) gets cursor 0 and the others get 4. trim() removes the trailing newline,
        // giving four "path;cursor" lines.
        StringBuilder recent = new StringBuilder();
        for (String name : new String[] {"d.html", "c.html", "b.html", "a.html"})
            recent.insert(0, write(name, "<p>" + name + "</p>").getPath() + ";" + (recent.length() == 0 ? 0 : 4) + "\n");
        prefs().edit().putString("recentFiles", recent.toString().trim()).commit();
        start();
        assertEquals(4, editor.recentListView.getAdapter().getCount());
        // Ctrl+R toggles the recent-files panel, and with stored files it opens together with the
        // rating row.
        assertTrue(key(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON));
        animate();
        assertEquals(View.VISIBLE, editor.recentLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.rateLayout.getVisibility());
        click(editor.mButtonRate);
        assertEquals("market://details?id=com.synolia.webmaster", shadowOf(editor).getNextStartedActivity().getDataString());
        // After Rate the counter reads 9.
        assertEquals(9, prefs().getInt("showRateIt", 0));
        click(editor.mButtonNoRate);
        assertEquals(View.GONE, editor.rateLayout.getVisibility());

        // Row 1 is b.html, and its stored cursor of 4 is restored once the file has loaded.
        editor.recentListView.performItemClick(null, 1, 1);
        waitFor(() -> text().equals("<p>b.html</p>"));
        assertEquals(4, editor.sourceEditor.getSelectionStart());
        assertEquals("b.html", editor.fileNameView.getText().toString());
        animate();
        assertEquals(View.GONE, editor.recentLayout.getVisibility());
        // A second Ctrl+R closes the panel. The rating row, dismissed with No, stays hidden.
        key(KeyEvent.KEYCODE_R, KeyEvent.META_CTRL_ON);
        assertEquals(View.GONE, editor.rateLayout.getVisibility());

        // Menu item 0 on row 2 (c.html) makes that file the project preview. Item 1 on any row
        // clears the whole list, both in the adapter and in the stored string.
        editor.onContextItemSelected(recentItem(0, 2));
        assertEquals(new File(dir, "c.html").getPath(), editor.controller.settings.projectPreview);
        editor.onContextItemSelected(recentItem(1, 0));
        assertEquals(0, editor.recentListView.getAdapter().getCount());
        assertEquals("", prefs().getString("recentFiles", null));
    }

    /** The long-press menu's item `id` (its index in menu_file) for the recent row `row`. */
    static RoboMenuItem recentItem(int id, int row) {
        // The anonymous item overrides getMenuInfo so that onContextItemSelected receives an
        // AdapterContextMenuInfo whose position and id are both the row, with no target view.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        };
    }

    @Test
    public void settingsShowEveryOptionAndTheEditorAppliesThemOnReturn() {
        start();
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        PopupMenu menu = new PopupMenu(editor, editor.fileNameView);
        editor.onCreateOptionsMenu(menu.getMenu());
        for (int id : new int[] {R.id.menuSettings, R.id.newDocument, R.id.openFile, R.id.saveFile, R.id.saveFileAs})
            assertNotNull(menu.getMenu().findItem(id));
        Preferences preferences = settings();
        // Preferences shows its screen as a PreferenceFragment in android.R.id.content.
        PreferenceFragment screen = (PreferenceFragment) preferences.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] {"checkboxNight", "checkboxAutoSave", "checkboxSwipe", "checkboxFull", "useHotkeys", "checkboxWrap",
                "checkboxNumbering", "checkboxComplete", "wordComplete", "checkboxJQuery", "checkboxIndent", "showToolbar", "strEncoding", "fontSize", "prefrate", "prefhelp"})
            assertNotNull(key, screen.findPreference(key));
        // commit() writes synchronously, so the values are in place when back() resumes the
        // editor.
        prefs().edit().putBoolean("checkboxNight", false).putBoolean("checkboxWrap", false).putBoolean("checkboxNumbering", false)
                .putString("fontSize", "20").putString("strEncoding", "iso-8859-1").putBoolean("checkboxFull", true)
                .putBoolean("showToolbar", false).putBoolean("checkboxComplete", false).putBoolean("useHotkeys", true)
                .putBoolean("checkboxIndent", false).putBoolean("checkboxJQuery", true).putBoolean("checkboxAutoSave", true)
                .putBoolean("wordComplete", true).commit();
        back();
        SourceEditor source = editor.sourceEditor;
        assertFalse(source.highlight);
        assertEquals(0xFF202020, source.getCurrentTextColor());
        assertFalse(source.showLineNumbers);
        // With wrapping off, the editor scrolls horizontally.
        assertTrue(source.isHorizontallyScrollable());
        // The "20" font size is read as sp and converted with the display metrics, compared with a
        // tolerance of 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, editor.getResources().getDisplayMetrics()), source.getTextSize(), 0.01);
        assertEquals("iso-8859-1", editor.webView.getSettings().getDefaultTextEncodingName());
        assertTrue((editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, editor.mainToolbar.getVisibility());
        assertFalse(source.autoComplete);
        assertTrue(source.functionKeysActive);
        assertFalse(source.autoIndent);
        assertTrue(source.includeSystem);
        assertTrue(editor.controller.settings.settings.autoSave);
        // The second visit clicks Rate and turns the toolbar back on, and both take effect only on
        // the next return.
        settings();
        Preferences.ratePref.getOnPreferenceClickListener().onPreferenceClick(Preferences.ratePref);
        prefs().edit().putBoolean("showToolbar", true).commit();
        back();
        assertEquals("market://details?id=com.synolia.webmaster", shadowOf(editor).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, editor.mainToolbar.getVisibility());
        // wordComplete was set true above, so the no-suggestions input flag is cleared.
        assertEquals(0, source.getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // No activity starts after this return, because the rate request was handled once on the
        // previous resume.
        back();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void toolbarSwitchHidesAndShowsTheButtonRowsAndKeepsTheChoice() {
        start();
        // Three clicks leave the toolbar hidden. Restarting the editor shows that the choice
        // persists.
        click(editor.mButtonShowToolbar);
        assertEquals(View.GONE, editor.mainToolbar.getVisibility());
        click(editor.mButtonShowToolbar);
        assertEquals(View.VISIBLE, editor.mainToolbar.getVisibility());
        click(editor.mButtonShowToolbar);
        stop();
        start();
        assertEquals(View.GONE, editor.mainToolbar.getVisibility());
    }

    @Test
    public void volumeKeysThenBackOrMenuCopyPasteRedoAndUndo() {
        // Hotkeys are turned on before start, so the editor reads the setting when it loads.
        prefs().edit().putBoolean("useHotkeys", true).commit();
        start();
        type("hello");
        editor.sourceEditor.setSelection(0, 5);
        // A volume key followed by Back or Menu picks the action. Down then Back copies, Down then
        // Menu pastes, Up then Menu undoes, and Up then Back redoes, as the asserts below trace.
        assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN, 0));
        assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The cursor is moved to the end, so the paste appends to give "hellohello".
        editor.sourceEditor.setSelection(5);
        key(KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        assertTrue(key(KeyEvent.KEYCODE_MENU, 0));
        assertEquals("hellohello", text());
        key(KeyEvent.KEYCODE_VOLUME_UP, 0);
        assertTrue(key(KeyEvent.KEYCODE_MENU, 0));
        assertEquals("hello", text());
        key(KeyEvent.KEYCODE_VOLUME_UP, 0);
        assertTrue(key(KeyEvent.KEYCODE_BACK, 0));
        assertEquals("hellohello", text());
    }

    @Test
    public void backClosesOpenPanelsFirstThenLeaves() {
        start();
        click(editor.switchRecentLayout);
        animate();
        assertEquals(View.VISIBLE, editor.recentLayout.getVisibility());
        // The first Back only closes the open panel and leaves the editor running.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        animate();
        assertEquals(View.GONE, editor.recentLayout.getVisibility());
        assertFalse(editor.isFinishing());
        // With no panel open, Back finishes the activity.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
    }
}
