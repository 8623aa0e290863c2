/*
 * Error handler for the text-change stream: logs the error's message and sets the editor's
 * recolorState to -1, which stops ChangePendingPredicate from passing requests.
 */
package com.synolia.webmaster;

import android.util.Log;

final class ChangeErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    private final SourceEditor editor;

    @Override
    public final void accept(Throwable error) {
        Log.e("onChange", "error=" + error.getLocalizedMessage());
        this.editor.recolorState = -1;
    }

    ChangeErrorConsumer(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
