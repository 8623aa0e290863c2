/*
 * Creates the text-change stream for a SourceEditor. Each subscription attaches a new
 * UndoTextWatcher that emits through that subscription's emitter.
 */
package com.synolia.webmaster;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.text.TextWatcher;

final class WatcherRegistrar implements ObservableOnSubscribe {
    private final SourceEditor editor;

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        SourceEditor sourceEditor = this.editor;
        // A fresh watcher per subscription, bound to that subscription's emitter, so changes reach
        // only this subscriber.
        TextWatcher undoTextWatcher = new UndoTextWatcher(sourceEditor, emitter);
        sourceEditor.addTextChangedListener(undoTextWatcher);
        // the watcher is removed when the subscription ends
        emitter.setCancellable(() -> {
            sourceEditor.removeTextChangedListener(undoTextWatcher);
        });
    }

    WatcherRegistrar(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
