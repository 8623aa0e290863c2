/*
 * Watches the source editor's text and turns each change into a HighlightRequest emitted on the
 * stream created by WatcherRegistrar. onTextChanged records the change range and type, shifts the
 * per-character highlight markers, and passes the change to history, using the removed text kept
 * by beforeTextChanged. afterTextChanged then lets the editor handle the change and emits the
 * request. Both lock on one request object, which is reused for every change.
 */
package com.synolia.webmaster;

import io.reactivex.ObservableEmitter;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

final class UndoTextWatcher implements TextWatcher {
    private SourceEditor editor;
    private ObservableEmitter emitter;
    /**
     * Text that the next change replaces, captured in beforeTextChanged; null when nothing is
     * removed.
     */
    private CharSequence beforeText;
    private HighlightRequest pending;
    // The range of the latest change alone; pending may cover earlier changes too.
    private int changeStart, changeEnd;

    UndoTextWatcher(SourceEditor sourceEditor, ObservableEmitter emitter) {
        this.editor = sourceEditor;
        this.emitter = emitter;
        this.beforeText = null;
        this.pending = new HighlightRequest();
    }

    @Override
    public final void afterTextChanged(Editable s) {
        synchronized (this.pending) {
            // handleTextChange receives the latest change's own range, not the widened one.
            boolean handled = SourceEditor.handleTextChange(this.editor, s, this.changeStart, this.changeEnd);
            // isEdit is set only when the editor reports it handled the change and editMode is not
            // 4.
            if (handled && 4 != this.editor.editMode) {
                this.pending.isEdit = true;
            }
            // The same object is emitted on every change, while the lock is still held.
            this.emitter.onNext(this.pending);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Example: deleting 3 characters at offset 5 keeps subSequence(5, 8) for the history
        // record.
        if (count != 0) {
            this.beforeText = s.subSequence(start, start + count);
        } else {
            this.beforeText = null;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        synchronized (this.pending) {
            // A change still waiting for its recolor keeps its range, shifted past this change.
            boolean widen = -1 != this.editor.recolorState;
            // Earlier bounds at or after the edit move by the net length change; a pending range
            // 10..20 with 3 characters inserted at 5 becomes 13..23.
            int earlierStart = this.pending.start >= start ? this.pending.start + count - before : this.pending.start;
            int earlierEnd = this.pending.end >= start ? this.pending.end + count - before : this.pending.end;
            this.pending.mode = this.editor.editMode;
            this.pending.start = start;
            // end is start plus the net change, so for a deletion it falls before start.
            this.pending.end = (start + count) - before;
            this.pending.isEdit = false;
            // Net shrink is type 1, same length is type 2, growth is type 0. For a deletion not at
            // offset 0, both ends step back one: deleting 3 at 5 gives start 4 and end 1, still a
            // difference of -3.
            if (count - before < 0) {
                this.pending.requestType = 1;
                if (start > 0) {
                    HighlightRequest highlightRequest = this.pending;
                    highlightRequest.start--;
                    HighlightRequest highlightRequest2 = this.pending;
                    highlightRequest2.end--;
                }
            } else if (count - before == 0) {
                this.pending.requestType = 2;
            } else {
                this.pending.requestType = 0;
            }
            // The latest change's own range is saved before widening; the marker update and
            // editorPos below use it.
            this.changeStart = this.pending.start;
            this.changeEnd = this.pending.end;
            if (widen) {
                this.pending.start = Math.min(this.pending.start, earlierStart);
                this.pending.end = Math.max(this.pending.end, earlierEnd);
            }
        }
        // Set outside the lock to the request type, which is never -1, so ChangePendingPredicate
        // passes requests again.
        this.editor.recolorState = this.pending.requestType;
        SyntaxHighlighter syntaxHighlighter = this.editor.highlighter;
        // Signed net length: positive for inserted characters, negative for removed ones.
        int lengthChange = this.changeEnd - this.changeStart;
        if (syntaxHighlighter.markers == null) {
            // Created on first use with capacity for the current text plus 1000 markers.
            syntaxHighlighter.markers = new ArrayList<>(syntaxHighlighter.lastIndex + 1000);
        }
        int i = 0;
        int size = syntaxHighlighter.markers.size();
        // The start index is clamped into the list, so an edit past its end uses the last marker;
        // typing at the end appends.
        int index = this.changeStart > size ? size - 1 : this.changeStart;
        if (index < 0) {
            index = 0;
        }
        // keep one marker per character: drop removed ones, insert zeros for new text
        while (true) {
            if (i >= Math.abs(lengthChange)) {
                break;
            }
            if (lengthChange < 0) {
                // Removing repeatedly at the same index deletes consecutive markers as later ones
                // shift down.
                syntaxHighlighter.markers.remove(index);
            } else {
                // Zeros go in order at index, index+1 and so on; inserting 2 at 4 adds markers at
                // 4 and 5.
                syntaxHighlighter.markers.add(index + i, (byte) 0);
            }
            i++;
        }
        // The highlighter's text and lastIndex are refreshed only after the markers match the new
        // length.
        syntaxHighlighter.text = syntaxHighlighter.editText.getText();
        syntaxHighlighter.lastIndex = syntaxHighlighter.text.length() - 1;
        // editorPos is the end of the latest change, which for an insertion is start plus count.
        this.editor.editorPos = this.changeEnd;
        // Only the inserted text is taken here; the removed text comes from beforeTextChanged.
        CharSequence inserted = count > 0 ? s.subSequence(start, start + count) : null;
        SourceEditor sourceEditor = this.editor;
        CharSequence oldText = this.beforeText;
        sourceEditor.history.record(oldText, inserted, start, count);
    }
}
