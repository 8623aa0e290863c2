/*
 * Robolectric tests that run the Editor through the harness and act as a user would, by typing,
 * clicking buttons, pressing keys and tapping, then check the buffer text, the cursor offsets and
 * which panels are visible. Each test calls start() or open() first, because the harness only sets
 * the editor field there, and waits for the loading panel and the text watcher. Text that the
 * editor builds in the background, such as loaded files, colours and line counts, is polled with
 * waitFor, not read straight after the action.
 */
package com.synolia.webmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** Jobs 1-8: start, editing, completion, shortcut buttons, undo, clipboard, find and go to line. */
public class EditingJobsTest extends EditorHarness {

    @Test
    public void startsUntitledThenRestoresTheStoredTextAndCursor() {
        // Runs from a fresh app state, so the first launch shows the untitled name and an empty
        // buffer.
        start();
        assertEquals("Untitled", editor.fileNameView.getText().toString());
        assertEquals("", text());
        // edit waits until the settings report content, so the text is stored before stop()
        // destroys the activity.
        edit("hello world");
        stop();
        start();
        assertEquals("hello world", text());
        // 11 is the length of "hello world", so the cursor comes back at the end of the restored
        // text.
        assertEquals(11, editor.sourceEditor.getSelectionStart());
        // The leading asterisk marks the restored buffer as unsaved, because it was never written
        // to a file.
        assertEquals("*Untitled", editor.fileNameView.getText().toString());
    }

    @Test
    public void startsWithTheViewIntentsFileThenReopensTheLastFile() throws Exception {
        File page = write("page.html", "<p>one</p>\n<p>two</p>\n");
        open(page);
        // The expected text has no final newline even though the file ends with one.
        waitFor(() -> text().equals("<p>one</p>\n<p>two</p>"));
        assertEquals("page.html", editor.fileNameView.getText().toString());
        stop();
        // This second launch uses the plain launcher intent, so the reopened page can only come
        // from the stored last file.
        start();
        waitFor(() -> text().equals("<p>one</p>\n<p>two</p>"));
        assertEquals("page.html", editor.fileNameView.getText().toString());
    }

    @Test
    public void typedCodeIsColouredCountedAndIndented() throws Exception {
        start();
        // Each piece is followed by a full recolour pass. The result has four lines: the
        // paragraph, the comment, "  y" and the indented empty line.
        typeSlowly("<p class=\"a\">", "x</p>\n", "<!-- c -->\n", "  y", "\n");
        Editable text = editor.getEditorText();
        waitFor(() -> editor.sourceEditor.lineCount == 4);
        String[] colours = colours(text);
        // containsAll lets other spans exist too. The message prints every span when the check
        // fails.
        assertTrue(Arrays.toString(colours), Arrays.asList(colours).containsAll(Arrays.asList("p:ffaaaaff", "class:ffaaaaff", "\"a\":ffffaaaa", "<!-- c -->:ff556555")));
        // The final Enter copies the two-space indent of "  y" onto the new line.
        assertTrue(text().endsWith("\n  y\n  "));
        // a tap on the lower part of the gutter's "2" selects the whole second line
        Layout layout = editor.sourceEditor.getLayout();
        // Line index 1 is the second line. Its bottom edge minus 2 pixels, shifted by the top
        // padding into view coordinates, lands inside that line, and x 1 lands in the gutter.
        float y = layout.getLineBottom(1) + editor.sourceEditor.getTotalPaddingTop() - 2;
        editor.sourceEditor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        // The second line is the comment together with its newline, so the tap must select exactly
        // that text.
        assertEquals("<!-- c -->\n", text.subSequence(editor.sourceEditor.getSelectionStart(), editor.sourceEditor.getSelectionEnd()).toString());
        // keys 100 ms apart, within the 200 ms debounce, still colour every tag
        editor.sourceEditor.setSelection(text.length());
        for (char c : "<a>x</a>".toCharArray()) {
            type(String.valueOf(c));
            Thread.sleep(100);
        }
        // recolorState -1 is the idle state that the harness also waits for after typing.
        waitFor(() -> editor.sourceEditor.recolorState == -1);
        // Both the opening and the closing tag named "a" must carry the tag colour, so two
        // matching spans are expected.
        assertEquals(Arrays.toString(colours(text)), 2, Arrays.stream(colours(text)).filter("a:ffaaaaff"::equals).count());
    }

    /**
     * Turns each colour span into "text:hex" with the colour in ARGB hex, for example a tag name
     * as "p:ffaaaaff".
     */
    static String[] colours(Editable text) {
        return Arrays.stream(text.getSpans(0, text.length(), ForegroundColorSpan.class))
                .map(s -> text.subSequence(text.getSpanStart(s), text.getSpanEnd(s)) + ":" + Integer.toHexString(s.getForegroundColor()))
                .toArray(String[]::new);
    }

    @Test
    public void completionListsInsertsAndCloses() {
        start();
        type("<di");
        assertEquals(View.VISIBLE, editor.suggestionsLayout.getVisibility());
        // The label's index in the completion list is used both as the row position and as the row
        // id for the click.
        int div = editor.sourceEditor.completionLabels.indexOf("div");
        editor.suggestView.performItemClick(null, div, div);
        assertEquals("<div></div>", text());
        // Offset 5 is just after "<div>", between the opening and the closing tag.
        assertEquals(5, editor.sourceEditor.getSelectionStart());
        assertEquals(View.GONE, editor.suggestionsLayout.getVisibility());
        type("<spa");
        // Enter with the list open is consumed and completes the tag at the cursor, which still
        // lies inside the div.
        assertTrue(key(KeyEvent.KEYCODE_ENTER, 0));
        assertEquals("<div><span></span></div>", text());
        editor.mButtonQuotes.performLongClick();
        assertEquals(View.VISIBLE, editor.suggestionsLayout.getVisibility());
        // A long press on the quotes button fills the list with one entry per HTML snippet.
        assertEquals(editor.sourceEditor.highlighter.htmlSnippets.length, editor.sourceEditor.completionLabels.size());
        click(editor.btnClose);
        assertEquals(View.GONE, editor.suggestionsLayout.getVisibility());
    }

    @Test
    public void shortcutButtonsInsertTheModesValueAtTheShift() {
        start();
        click(editor.mButtonTab);
        click(editor.mButtonFN4);
        click(editor.mButtonQuotes);
        // The tab, "=" and quotes buttons each insert at the cursor. Offset 3 lies between the two
        // quotes.
        assertEquals("\t=\"\"", text());
        assertEquals(3, editor.sourceEditor.getSelectionStart());
        assertEquals("<", editor.mButtonFN1.getText().toString());
    }

    @Test
    public void undoAndRedoByButtonsAndKeys() {
        start();
        // type enters one character per edit, so a single undo removes only the "b".
        type("ab");
        click(editor.mButtonUndo);
        assertEquals("a", text());
        click(editor.mButtonRedo);
        assertEquals("ab", text());
        // Ctrl+Z and Ctrl+Y go through the pre-IME key dispatch and give the same results as the
        // buttons.
        key(KeyEvent.KEYCODE_Z, KeyEvent.META_CTRL_ON);
        assertEquals("a", text());
        key(KeyEvent.KEYCODE_Y, KeyEvent.META_CTRL_ON);
        assertEquals("ab", text());
    }

    @Test
    public void copyPasteAndTheNavigationPad() {
        start();
        type("abc");
        // The selection 0 to 2 covers "ab".
        editor.sourceEditor.setSelection(0, 2);
        click(editor.mButtonCopy);
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ab", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With the cursor at the end of "abc", the paste appends the copied "ab".
        editor.sourceEditor.setSelection(3);
        click(editor.mButtonPaste);
        assertEquals("abcab", text());
        click(editor.mButtonUp);
        assertEquals(View.VISIBLE, editor.naviLayout.getVisibility());
        click(editor.mButtonLeft);
        click(editor.mButtonLeft);
        // The pad's left button moves the cursor one character, so two presses take it from 5 to
        // 3.
        assertEquals(3, editor.sourceEditor.getSelectionStart());
        click(editor.mButtonRight);
        assertEquals(4, editor.sourceEditor.getSelectionStart());
    }

    @Test
    public void findReplaceFromCtrlF() {
        start();
        type("one one");
        // Ctrl+F must be consumed and must open the search bar.
        assertTrue(key(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON));
        assertEquals(View.VISIBLE, editor.searchLayout.getVisibility());
        editor.mEditFind.setText("one");
        editor.mEditReplace.setText("one1");
        click(editor.mButtonFind);
        // Find selects the first "one", from offset 0 to 3.
        assertEquals(0, editor.sourceEditor.getSelectionStart());
        assertEquals(3, editor.sourceEditor.getSelectionEnd());
        click(editor.mButtonReplace);
        // Replace acts on the next match after the selection, so the second "one" changes first.
        assertEquals("one one1", text());
        // the next search starts after the inserted text, and a miss starts again from the top
        click(editor.mButtonReplace);
        // In "one one1" the search after the inserted text finds nothing, and this second press
        // then matches the "one" at offset 0.
        click(editor.mButtonReplace);
        assertEquals("one1 one1", text());
    }

    @Test
    public void goToLineFromTheSearchBar() {
        start();
        type("a\nbb\nccc");
        waitFor(() -> editor.sourceEditor.lineCount == 3);
        click(editor.mButtonSearch);
        editor.mEditGoto.setText("3");
        click(editor.mButtonGoto);
        assertEquals(5, editor.sourceEditor.getSelectionStart());
        assertEquals(View.GONE, editor.searchLayout.getVisibility());
    }
}
