package com.synolia.webmaster;

import android.util.Log;

/**
 * Logs a failed change event and marks no change pending.
 */
final class ChangeErrorConsumer implements io.reactivex.functions.Consumer {
    private final SourceEditor editor;

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        Log.e("onChange", "error=" + th.getLocalizedMessage());
        this.editor.recolorState = -1;
    }

    ChangeErrorConsumer(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
