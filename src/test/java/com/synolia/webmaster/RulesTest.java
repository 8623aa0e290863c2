/*
 * Checks the app's rules one unit at a time against the application context and its default shared
 * preferences. The units are FileBrowser's type mapping, AppSettings loading and recent files,
 * UndoHistory, SyntaxHighlighter markers and spans, completions and auto-indent, and
 * TextFileStore. Some tests build a SourceEditor directly with newSourceEditor. Those that need a
 * fully set-up editor take it from the harness's start(). Preference state is written through sp
 * and then read back by the unit under test.
 */
package com.synolia.webmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class RulesTest extends EditorHarness {
    /**
     * A fresh directory for each test, deleted afterwards, holds the files the TextFileStore tests
     * write.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // sp is the same default store that AppSettings reads and writes, so tests can seed it
        // before loading and inspect it afterwards.
        sp = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Builds an editor outside any activity, with no attribute set. setContext is called before
     * setText.
     */
    private SourceEditor newSourceEditor(String text) {
        SourceEditor e = new SourceEditor(app, null);
        e.setContext(app);
        e.setText(text);
        return e;
    }

    // 1. FileBrowser file types
    @Test
    public void typeOfMatchesExtensionPrefixesIgnoringCase() {
        // Matching ignores case and uses only the last extension, so "x.y.Xml" and "b/INDEX.HTML"
        // both give 0.
        for (String n : new String[]{"a.htm", "a.html", "a.shtml", "a.tpl", "a.xml", "b/INDEX.HTML", "x.y.Xml"})
            assertEquals(n, 0, FileBrowser.typeOf(n));
        for (String n : new String[]{"a.js", "a.json", "a.jsp", "A.JAVA"})
            assertEquals(n, 1, FileBrowser.typeOf(n));
        assertEquals(2, FileBrowser.typeOf("s.css"));
        assertEquals(2, FileBrowser.typeOf("S.CSS"));
        assertEquals(3, FileBrowser.typeOf("p.php"));
        assertEquals(3, FileBrowser.typeOf("p.PHP5"));
    }

    @Test
    public void typeOfWithoutKnownExtensionIsText() {
        // null, empty, no dot, a trailing dot and unknown extensions all give 4. "html.py" shows
        // that the part before the dot does not count.
        assertEquals(4, FileBrowser.typeOf(null));
        assertEquals(4, FileBrowser.typeOf(""));
        assertEquals(4, FileBrowser.typeOf("README"));
        assertEquals(4, FileBrowser.typeOf("a."));
        assertEquals(4, FileBrowser.typeOf("a.txt"));
        assertEquals(4, FileBrowser.typeOf("html.py"));
    }

    @Test
    public void extensionForEachTypeAndOthers() {
        // Each type maps back to its extension, and values outside 0..3, such as -1 and 9, fall
        // back to ".txt".
        assertEquals(".html", FileBrowser.extensionFor(0));
        assertEquals(".js", FileBrowser.extensionFor(1));
        assertEquals(".css", FileBrowser.extensionFor(2));
        assertEquals(".php", FileBrowser.extensionFor(3));
        assertEquals(".txt", FileBrowser.extensionFor(4));
        assertEquals(".txt", FileBrowser.extensionFor(-1));
        assertEquals(".txt", FileBrowser.extensionFor(9));
    }

    // 2. AppSettings.loadSettings flags and setOpenedFile
    @Test
    public void firstStartStartsBlankAndWritesDefaults() {
        AppSettings s = new AppSettings();
        // With empty preferences the first load returns 0x02, starts with no content and writes
        // the defaults asserted below, so the stored values exist afterwards.
        assertEquals(0x02, s.loadSettings(app, true, null));
        assertFalse(s.hasContent);
        assertEquals("utf-8", s.settings.encoding);
        assertEquals("utf-8", sp.getString("strEncoding", null));
        assertTrue(sp.getBoolean("checkboxNight", false));
        assertFalse(sp.getBoolean("checkboxAutoSave", true));
        assertTrue(sp.getBoolean("checkboxWrap", false));
        assertTrue(sp.getBoolean("checkboxIndent", false));
        assertFalse(sp.getBoolean("checkboxJQuery", true));
        assertTrue(sp.getBoolean("showToolbar", false));
        assertEquals(10, sp.getInt("showRateIt", 0));
        assertEquals(16, s.settings.fontSize);
    }

    @Test
    public void storedUntitledTextStartsBlankWithContent() {
        // Untitled stored text is restored with its type. The negative stored cursor becomes 0.
        sp.edit().putString("textContent", "abc").putInt("textType", 2).putInt("cursorPosition", -5).commit();
        AppSettings s = new AppSettings();
        assertEquals(0x02, s.loadSettings(app, true, null));
        assertTrue(s.hasContent);
        assertEquals("abc", s.settings.content);
        assertEquals(2, s.settings.textType);
        assertEquals(0, s.settings.cursorPosition);
    }

    @Test
    public void lastFileWithoutTextIsReopened() {
        sp.edit().putString("lastOpenedFile", "/sdcard/w/a.css").putString("projectPreview", "/sdcard/w/i.html").commit();
        AppSettings s = new AppSettings();
        // A remembered file with no stored text returns 0x10, with the file and project preview
        // kept for reopening.
        assertEquals(0x10, s.loadSettings(app, true, null));
        assertFalse(s.hasContent);
        assertEquals("/sdcard/w/a.css", s.lastOpenedFile);
        assertEquals("/sdcard/w/i.html", s.projectPreview);
    }

    @Test
    public void lastFileWithTextIsRestored() {
        sp.edit().putString("lastOpenedFile", "/sdcard/w/a.css").putString("textContent", "p{}").commit();
        AppSettings s = new AppSettings();
        // A remembered file with stored text returns 0x04 instead. Its path is split into the name
        // "a.css" and the directory "/sdcard/w".
        assertEquals(0x04, s.loadSettings(app, true, null));
        assertTrue(s.hasContent);
        assertEquals("a.css", s.currentFileName);
        assertEquals("/sdcard/w", s.currentDirectory);
    }

    @Test
    public void uriOpensItsFile() {
        sp.edit().putString("lastOpenedFile", "/sdcard/old.html").putString("textContent", "x").commit();
        AppSettings s = new AppSettings();
        // An incoming URI outranks both the stored file and the stored text: the result is 0x08,
        // the URI's path becomes lastOpenedFile, and no content is restored.
        assertEquals(0x08, s.loadSettings(app, true, Uri.parse("file:///sdcard/new.js")));
        assertEquals("/sdcard/new.js", s.lastOpenedFile);
        assertFalse(s.hasContent);
    }

    @Test
    public void encodingChangeIsFlaggedOnlyAfterStartUp() {
        // An empty stored encoding falls back to utf-8. A start-up load never sets 0x01.
        sp.edit().putString("strEncoding", "").commit();
        AppSettings s = new AppSettings();
        assertEquals(0, s.loadSettings(app, true, null) & 0x01);
        assertEquals("utf-8", s.settings.encoding);
        assertEquals(0, s.loadSettings(app, false, null));
        sp.edit().putString("strEncoding", "iso-8859-1").commit();
        // Only a load that sees a changed value sets 0x01, and a repeat load with the same value
        // returns 0 again.
        assertEquals(0x01, s.loadSettings(app, false, null));
        assertEquals("iso-8859-1", s.settings.encoding);
        assertEquals(0, s.loadSettings(app, false, null));
    }

    @Test
    public void fontSizeChangeIsFlaggedOnlyAfterStartUp() {
        // Font size follows the same rule with 0x20. A start-up load takes "20" without flagging
        // it.
        sp.edit().putString("fontSize", "20").commit();
        AppSettings s = new AppSettings();
        assertEquals(0x02, s.loadSettings(app, true, null));
        assertEquals(20, s.settings.fontSize);
        assertEquals(0, s.loadSettings(app, false, null));
        sp.edit().putString("fontSize", "24").commit();
        assertEquals(0x20, s.loadSettings(app, false, null));
        assertEquals(24, s.settings.fontSize);
        // The unparsable "big" falls back to 16. That still differs from 24, so the change is
        // flagged.
        sp.edit().putString("fontSize", "big").commit();
        assertEquals(0x20, s.loadSettings(app, false, null));
        assertEquals(16, s.settings.fontSize);
    }

    @Test
    public void rateAndHelpRequestsAreReadOnceAndCleared() {
        AppSettings s = new AppSettings();
        s.loadSettings(app, true, null);
        sp.edit().putBoolean("rateNow", true).putBoolean("helpNow", true).commit();
        s.loadSettings(app, false, null);
        assertTrue(s.rateNowRequested);
        assertTrue(s.helpNowRequested);
        assertFalse(sp.getBoolean("rateNow", true));
        assertFalse(sp.getBoolean("helpNow", true));
        s.loadSettings(app, false, null);
        assertFalse(s.rateNowRequested);
        assertFalse(s.helpNowRequested);
    }

    @Test
    public void setOpenedFileSplitsPathUnlessDirectoryGiven() {
        AppSettings s = new AppSettings();
        // With no directory given, the path is split at its last slash into a name and a
        // directory.
        s.setOpenedFile("/sdcard/a/index.html", null);
        assertEquals("/sdcard/a/index.html", s.lastOpenedFile);
        assertEquals("index.html", s.currentFileName);
        assertEquals("/sdcard/a", s.currentDirectory);
        // A given directory replaces the path's own parent, while the name still comes from the
        // path.
        s.setOpenedFile("/sdcard/b/x.css", "/other");
        assertEquals("x.css", s.currentFileName);
        assertEquals("/other", s.currentDirectory);
    }

    @Test
    public void setOpenedFileWithoutNameHasNoDirectory() {
        AppSettings s = new AppSettings();
        // A path ending in a slash yields an empty name, and the directory is cleared rather than
        // kept as "/old". The empty path does the same.
        s.currentDirectory = "/old";
        s.setOpenedFile("/sdcard/a/", null);
        assertEquals("", s.currentFileName);
        assertEquals("", s.currentDirectory);
        s.currentDirectory = "/old";
        s.setOpenedFile("", null);
        assertEquals("", s.lastOpenedFile);
        assertEquals("", s.currentFileName);
        assertEquals("", s.currentDirectory);
    }

    // 3. Recent files
    @Test
    public void saveRecentFilesJoinsEntriesWithCursorOnFirst() {
        // Entries are stored as "path;cursor" lines joined without a trailing newline. The first
        // entry's cursor is replaced by the passed one (42) in both the string and the list, while
        // the others keep theirs.
        AppSettings s = new AppSettings();
        s.recentFiles = new ArrayList<>(Arrays.asList("/a.html", "/b.css"));
        s.recentFilePositions = new ArrayList<>(Arrays.asList(5, 7));
        s.saveRecentFiles(app, 42);
        assertEquals("/a.html;42\n/b.css;7", sp.getString("recentFiles", null));
        assertEquals(Integer.valueOf(42), s.recentFilePositions.get(0));
        // An empty list writes nothing, so the earlier stored string survives.
        s.recentFiles.clear();
        s.recentFilePositions.clear();
        s.saveRecentFiles(app, 1);
        assertEquals("/a.html;42\n/b.css;7", sp.getString("recentFiles", null));
    }

    @Test
    public void loadRecentFilesToleratesMissingOrBadPositions() {
        // Without a stored key the load returns false and leaves the lists untouched.
        AppSettings s = new AppSettings();
        s.recentFiles = new ArrayList<>(Arrays.asList("/keep"));
        s.recentFilePositions = new ArrayList<>(Arrays.asList(9));
        assertFalse(s.loadRecentFiles(app));
        assertEquals(Arrays.asList("/keep"), s.recentFiles);
        // A missing position (/b.js) or a non-numeric one (/c.css;x) becomes 0, and the path is
        // still kept.
        sp.edit().putString("recentFiles", "/a.html;3\n/b.js\n/c.css;x").commit();
        assertTrue(s.loadRecentFiles(app));
        assertEquals(Arrays.asList("/a.html", "/b.js", "/c.css"), s.recentFiles);
        assertEquals(Arrays.asList(3, 0, 0), s.recentFilePositions);
    }

    @Test
    public void addRecentFileMovesToTopAndKeepsEleven() {
        // An empty lastOpenedFile is not added.
        EditorController c = start().controller;
        AppSettings s = c.settings;
        s.lastOpenedFile = "";
        c.addRecentFile();
        assertTrue(s.recentFiles.isEmpty());
        // Thirteen adds keep only the newest eleven, /f12 down to /f2. /f0 and /f1 are dropped
        // from both lists.
        for (int i = 0; i < 13; i++) {
            s.lastOpenedFile = "/f" + i;
            c.addRecentFile();
        }
        assertEquals(11, s.recentFiles.size());
        assertEquals(11, s.recentFilePositions.size());
        assertEquals("/f12", s.recentFiles.get(0));
        assertEquals("/f2", s.recentFiles.get(10));
        // Re-adding /f5 moves it to the front without a duplicate, and the list size stays 11.
        s.lastOpenedFile = "/f5";
        c.addRecentFile();
        assertEquals(11, s.recentFiles.size());
        assertEquals(Arrays.asList("/f5", "/f12", "/f11", "/f10", "/f9"), s.recentFiles.subList(0, 5));
        assertEquals(0, s.recentFiles.lastIndexOf("/f5"));
        c.addRecentFile();
        assertEquals("/f12", s.recentFiles.get(1));
        // Adding also saves the list, and each cursor here is 0.
        assertTrue(sp.getString("recentFiles", "").startsWith("/f5;0\n/f12;0\n"));
    }

    // 4. UndoHistory
    @Test
    public void undoAndRedoReplayRecordsOnTheText() {
        // record only logs an edit and leaves the text alone. The text starts in its post-edit
        // state, and the last argument equals the new text's length in each record. Tracing the
        // undos: the third record's undo inserts "e" at 6, the second's turns "YY" at 3 back into
        // "c", and the first's removes "X" at 1, reaching "abcde" with index -1.
        SourceEditor e = newSourceEditor("aXbYYd");
        UndoHistory h = e.history;
        h.record(null, "X", 1, 1);
        h.record("c", "YY", 3, 2);
        h.record("e", null, 6, 0);
        h.undo();
        assertEquals("aXbYYde", e.getText().toString());
        h.undo();
        assertEquals("aXbcde", e.getText().toString());
        h.undo();
        assertEquals("abcde", e.getText().toString());
        assertEquals(-1, h.index);
        h.redo();
        h.redo();
        h.redo();
        assertEquals("aXbYYd", e.getText().toString());
        assertEquals(2, h.index);
        assertEquals(3, h.size());
    }

    @Test
    public void historyKeepsAtMostFiftyRecords() {
        UndoHistory h = newSourceEditor("").history;
        // 55 records exceed the cap of 50, so r0 to r4 are dropped and the index points at the
        // last record, 49.
        for (int i = 0; i < 55; i++)
            h.record(null, "r" + i, i, 1);
        assertEquals(50, h.size());
        assertEquals(49, h.index);
        assertEquals("r5", h.get(0).newText.toString());
        assertEquals("r54", h.get(49).newText.toString());
    }

    @Test
    public void newRecordAfterUndoDropsRedoTail() {
        SourceEditor e = newSourceEditor("abc");
        UndoHistory h = e.history;
        h.record(null, "a", 0, 1);
        h.record(null, "b", 1, 1);
        h.record(null, "c", 2, 1);
        h.undo();
        h.undo();
        assertEquals("a", e.getText().toString());
        // Recording after two undos drops the redo tail: size 2, index 1. The text stays "a"
        // because record does not apply "z".
        h.record(null, "z", 1, 1);
        assertEquals(2, h.size());
        assertEquals(1, h.index);
        assertEquals("z", h.get(1).newText.toString());
        // At the end of the history, redo does nothing.
        h.redo();
        assertEquals(1, h.index);
        assertEquals("a", e.getText().toString());
    }

    @Test
    public void boundaryUndoRedoAndApplyingRecordDoNothing() {
        SourceEditor e = newSourceEditor("ab");
        UndoHistory h = e.history;
        // Undo with nothing to undo leaves both the index and the text as they were.
        h.undo();
        assertEquals(-1, h.index);
        assertEquals("ab", e.getText().toString());
        // While applying is set, record is ignored, so edits made during a replay do not log
        // themselves.
        h.applying = true;
        h.record(null, "b", 1, 1);
        h.applying = false;
        assertEquals(0, h.size());
        h.record(null, "b", 1, 1);
        h.redo();
        assertEquals(0, h.index);
        assertEquals("ab", e.getText().toString());
        // The second undo has no record left and changes nothing. The first undo removed "b" at 1,
        // leaving "a".
        h.undo();
        h.undo();
        assertEquals(-1, h.index);
        assertEquals("a", e.getText().toString());
    }

    // 5. SyntaxHighlighter marking per mode
    private SourceEditor colorize(int mode, String text) {
        // The markers are reset to the text's length. With scrollPos at the end, colorize returns
        // a range covering 0..length-1 inclusive, and applyResult turns it into spans.
        SourceEditor e = newSourceEditor(text);
        SyntaxHighlighter hl = e.highlighter;
        hl.resetMarkers(text.length());
        HighlightRequest r = new HighlightRequest(mode);
        r.scrollPos = text.length();
        HighlightRange res = hl.colorize(r, false);
        assertEquals(0, res.start);
        assertEquals(text.length() - 1, res.end);
        hl.applyResult(res, 0L);
        return e;
    }

    /**
     * The bounds are inclusive, while assertSpan's end is exclusive, so marks from..to match a
     * span from..to+1. The tests show marker 1 pairing with KEY, 2 with STR and 3 with COM.
     */
    private static void assertMarks(SourceEditor e, int from, int to, int value) {
        for (int i = from; i <= to; i++)
            assertEquals("marker " + i, value, (int) e.highlighter.markers.get(i));
    }

    private static void assertSpan(SourceEditor e, int start, int end, int color) {
        Editable t = e.getText();
        for (ForegroundColorSpan span : t.getSpans(start, end, ForegroundColorSpan.class))
            if (t.getSpanStart(span) == start && t.getSpanEnd(span) == end && span.getForegroundColor() == color)
                return;
        throw new AssertionError("no span " + start + ".." + end + " color " + Integer.toHexString(color));
    }

    /**
     * ARGB colours that the highlighter is expected to use for keywords, strings and comments.
     */
    private static final int KEY = 0xFF0000AA, STR = 0xFFAA0000, COM = 0xFF709070;

    @Test
    public void htmlMarksTagsAttributesValuesAndComments() {
        // Tag names match case-insensitively. The '=' at 10 stays plain, the value's quotes
        // (11..13) are part of the string, and the whole comment 23..32 is one mark.
        SourceEditor e = colorize(0, "<DIV class=\"x\">hi</div><!-- c --> z");
        assertMarks(e, 0, 0, 0);
        assertMarks(e, 1, 3, 1);
        assertMarks(e, 5, 9, 1);
        assertMarks(e, 10, 10, 0);
        assertMarks(e, 11, 13, 2);
        assertMarks(e, 15, 18, 0);
        assertMarks(e, 19, 21, 1);
        assertMarks(e, 23, 32, 3);
        assertMarks(e, 33, 34, 0);
        assertSpan(e, 1, 4, KEY);
        assertSpan(e, 5, 10, KEY);
        assertSpan(e, 11, 14, STR);
        assertSpan(e, 23, 33, COM);
        // "title" outside a tag stays plain even though it is a tag name.
        assertMarks(colorize(0, "<p class=\"x\">a title</p>"), 15, 19, 0);
    }

    @Test
    public void jsMarksKeywordsStringsAndBothComments() {
        // The line comment, its newline and the block comment after it are marked 13..24 without a
        // gap and covered by one span.
        SourceEditor e = colorize(1, "var s = \"a\"; // c\n/* b */");
        assertMarks(e, 0, 2, 1);
        assertMarks(e, 3, 7, 0);
        assertMarks(e, 8, 10, 2);
        assertMarks(e, 11, 12, 0);
        assertMarks(e, 13, 24, 3);
        assertSpan(e, 0, 3, KEY);
        assertSpan(e, 8, 11, STR);
        assertSpan(e, 13, 25, COM);
    }

    @Test
    public void cssMarksHyphenatedPropertiesStringsAndComments() {
        // "font-size" is marked as one keyword across its hyphen, 4..12, while the colon after it
        // stays plain.
        SourceEditor e = colorize(2, "a { font-size: \"x\"; } /* c */ b");
        assertMarks(e, 0, 3, 0);
        assertMarks(e, 4, 12, 1);
        assertMarks(e, 13, 14, 0);
        assertMarks(e, 15, 17, 2);
        assertMarks(e, 18, 21, 0);
        assertMarks(e, 22, 28, 3);
        assertSpan(e, 4, 13, KEY);
        assertSpan(e, 15, 18, STR);
        assertSpan(e, 22, 29, COM);
    }

    @Test
    public void phpMarksKeywordsStringsAndLineComments() {
        // The "<?php" opener and the "?>" closer stay plain, a single-quoted string is marked, and
        // the line comment's mark includes its newline (16..20).
        SourceEditor e = colorize(3, "<?php echo 'a'; // c\n?> x");
        assertMarks(e, 0, 5, 0);
        assertMarks(e, 6, 9, 1);
        assertMarks(e, 11, 13, 2);
        assertMarks(e, 16, 20, 3);
        assertMarks(e, 21, 24, 0);
        assertSpan(e, 6, 10, KEY);
        assertSpan(e, 11, 14, STR);
        assertSpan(e, 16, 21, COM);
    }

    // 6. Completions and auto-indent
    private static List<String> complete(SourceEditor se, int mode, String text, String token, int inTag) {
        // The cursor goes to the end of the text before the update, and the labels are copied so
        // later calls do not change the returned list.
        se.editMode = mode;
        se.setText(text);
        se.setSelection(text.length());
        se.updateCompletions(token, inTag, text.length());
        return new ArrayList<>(se.completionLabels);
    }

    @Test
    public void completionsListKeysLongerThanTokenPerMode() {
        SourceEditor se = start().sourceEditor;
        // In HTML an inTag of 1 lists tag names and 0 lists attributes. The CSS list keeps its
        // table order and includes "font" itself.
        assertTrue(complete(se, 0, "<di", "di", 1).contains("div"));
        assertTrue(complete(se, 0, "<p cla", "cla", 0).contains("class"));
        assertEquals(Arrays.asList("font", "font-size", "font-family", "font-weight"), complete(se, 2, "font", "font", 0));
        // includeSystem switches between two JavaScript word sets. Without it, "sys" lists two
        // names and "a" has no "attr". With it, "sys" gives nothing and updateCompletions returns
        // false.
        se.includeSystem = false;
        assertEquals(Arrays.asList("sys.print", "sys.include"), complete(se, 1, "sys", "sys", 0));
        List<String> js = complete(se, 1, "a", "a", 0);
        assertTrue(js.contains("alert"));
        assertFalse(js.contains("attr"));
        se.includeSystem = true;
        assertFalse(se.updateCompletions("sys", 0, 3));
        assertTrue(se.completionLabels.isEmpty());
        js = complete(se, 1, "a", "a", 0);
        assertTrue(js.contains("alert"));
        assertTrue(js.contains("attr"));
        assertTrue(js.contains("ajax"));
        // In PHP a token that already equals the only match lists nothing.
        assertEquals(Arrays.asList("echo"), complete(se, 3, "ech", "ech", 0));
        assertTrue(complete(se, 3, "echo", "echo", 0).isEmpty());
    }

    @Test
    public void nullTokenListsModeSnippets() {
        SourceEditor se = start().sourceEditor;
        // A null token lists the mode's snippets. Long labels are cut to 20 characters plus "...",
        // as the <link> entry shows.
        List<String> html = complete(se, 0, "", null, 0);
        assertEquals(6, html.size());
        assertEquals("<a href=\"\"></a>", html.get(0));
        assertEquals("<link rel=\"styleshee...", html.get(4));
        se.includeSystem = false;
        // JavaScript has one more snippet when includeSystem is set, PHP has 5, and mode 4 has
        // none, so updateCompletions returns false.
        assertEquals(6, complete(se, 1, "", null, 0).size());
        se.includeSystem = true;
        assertEquals(7, complete(se, 1, "", null, 0).size());
        assertEquals("body {\n}", complete(se, 2, "", null, 0).get(0));
        assertEquals(5, complete(se, 3, "", null, 0).size());
        se.editMode = 4;
        assertFalse(se.updateCompletions(null, 0, 0));
        assertTrue(se.completionLabels.isEmpty());
    }

    private static String apply(SourceEditor se, int mode, String text, String token, int inTag, String label) {
        List<String> labels = complete(se, mode, text, token, inTag);
        // indexOf gives -1 when the label is missing.
        se.applyCompletion(labels.indexOf(label));
        return se.getText().toString();
    }

    @Test
    public void applyCompletionAddsModeSuffix() {
        SourceEditor se = start().sourceEditor;
        // An attribute gets ="" with the cursor between the quotes (10 of 11). A tag gets its
        // closing tag with the cursor at 5, between the two tags.
        assertEquals("<p class=\"\"", apply(se, 0, "<p cla", "cla", 0, "class"));
        assertEquals(10, se.getSelectionStart());
        assertEquals("<div></div>", apply(se, 0, "<di", "di", 1, "div"));
        assertEquals(5, se.getSelectionStart());
        // The CSS property "font-size" gets ": " with the cursor at the end, while "font" gets
        // ";". JavaScript and PHP words get a trailing space.
        assertEquals("a { font-size: ", apply(se, 2, "a { font", "font", 0, "font-size"));
        assertEquals(se.getText().length(), se.getSelectionStart());
        assertEquals("a { font;", apply(se, 2, "a { font", "font", 0, "font"));
        assertEquals("document ", apply(se, 1, "docu", "docu", 0, "document"));
        assertEquals("echo ", apply(se, 3, "ech", "ech", 0, "echo"));
        assertTrue(se.autoComplete);
        // An index past the end of the list leaves the text unchanged.
        se.applyCompletion(99);
        assertEquals("echo ", se.getText().toString());
    }

    private static String typeNewline(SourceEditor se, String before) {
        // The newline is already in the text, and handleTextChange is called directly for the one
        // inserted character. recolorState 0 lets the change be handled.
        se.setText(before + "\n");
        se.setSelection(before.length() + 1);
        se.recolorState = 0;
        SourceEditor.handleTextChange(se, se.getText(), before.length(), before.length() + 1);
        return se.getText().toString();
    }

    @Test
    public void newlineCopiesPreviousLineIndent() {
        SourceEditor se = start().sourceEditor;
        se.autoIndent = true;
        // The previous line's tabs are copied, and the cursor lands after them at 6. Only the line
        // just above counts: " \tx\ny" gets no indent because "y" has none.
        assertEquals("\t\tx\n\t\t", typeNewline(se, "\t\tx"));
        assertEquals(6, se.getSelectionStart());
        assertEquals("a\n  b c\n  ", typeNewline(se, "a\n  b c"));
        assertEquals(" \tx\ny\n", typeNewline(se, " \tx\ny"));
        assertEquals("\n  b\n  ", typeNewline(se, "\n  b"));
    }

    @Test
    public void noIndentWhenOffNearStartOrIdle() {
        SourceEditor se = start().sourceEditor;
        se.autoIndent = false;
        // With autoIndent off nothing is added. A single-tab line at the very start also gets no
        // indent.
        assertEquals("\t\tx\n", typeNewline(se, "\t\tx"));
        se.autoIndent = true;
        assertEquals("\tx\n", typeNewline(se, "\tx"));
        se.setText("\t\tx\n");
        // With recolorState -1, handleTextChange returns false and leaves the text as it is.
        se.recolorState = -1;
        assertFalse(SourceEditor.handleTextChange(se, se.getText(), 3, 4));
        assertEquals("\t\tx\n", se.getText().toString());
    }

    // 7. TextFileStore
    @Test
    public void writeThenReadKeepsEncodingAndJoinsLines() throws Exception {
        TextFileStore store = new TextFileStore(app);
        File f = new File(tmp.getRoot(), "a.txt");
        // Text is encoded with the given charset, so in ISO-8859-1 é is the single byte 0xE9. A
        // read then sets parentPath and fileName.
        assertTrue(store.writeFile(f.getPath(), "caf\u00e9", "ISO-8859-1"));
        assertArrayEquals(new byte[]{'c', 'a', 'f', (byte) 0xE9}, Files.readAllBytes(f.toPath()));
        assertEquals("caf\u00e9", store.readFile(f.getPath(), "ISO-8859-1").toString());
        assertEquals(tmp.getRoot().getPath(), store.parentPath);
        assertEquals("a.txt", store.fileName);
        // CRLF bytes are written as given. Reading joins the lines with \n and drops the final
        // line end.
        assertTrue(store.writeFile(f.getPath(), "\u00e9\r\nb\r\n", "UTF-8"));
        assertArrayEquals("\u00e9\r\nb\r\n".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(f.toPath()));
        assertEquals("\u00e9\nb", store.readFile(f.getPath(), "UTF-8").toString());
    }

    @Test
    public void readMissingFileGivesNull() {
        TextFileStore store = new TextFileStore(app);
        // A missing file reads as null and leaves fileName unset.
        assertNull(store.readFile(new File(tmp.getRoot(), "none.html").getPath(), "utf-8"));
        assertNull(store.fileName);
    }

    @Test
    public void unmountedStorageFailsReadAndWrite() throws Exception {
        File f = tmp.newFile("m.html");
        Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // Storage is marked removed before the store is built. Both calls then fail and the file
        // keeps "x".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TextFileStore store = new TextFileStore(app);
        assertNull(store.readFile(f.getPath(), "utf-8"));
        assertFalse(store.writeFile(f.getPath(), "y", "utf-8"));
        assertEquals("x", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void writeIntoMissingDirectoryFails() {
        TextFileStore store = new TextFileStore(app);
        File f = new File(tmp.getRoot(), "no/such/a.html");
        // Missing parent directories are not created, so the write fails and no file appears.
        assertFalse(store.writeFile(f.getPath(), "x", "utf-8"));
        assertFalse(f.exists());
    }
}
