package com.synolia.webmaster;

import a.a.d_2;
import a.a.e_2;

import android.text.TextWatcher;

/**
 * Each call adds a new UndoTextWatcher bound to the given emitter, so every subscriber has its own
 * watcher.
 */
final class WatcherRegistrar implements e_2 {
    private final SourceEditor editor;

    @Override
    public final void a(d_2 emitter) {
        SourceEditor sourceEditor = this.editor;
        TextWatcher undoTextWatcher = new UndoTextWatcher(sourceEditor, emitter);
        sourceEditor.addTextChangedListener(undoTextWatcher);
        // the watcher is removed when the subscription ends
        emitter.a(() -> {
            sourceEditor.removeTextChangedListener(undoTextWatcher);
        });
    }

    WatcherRegistrar(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
