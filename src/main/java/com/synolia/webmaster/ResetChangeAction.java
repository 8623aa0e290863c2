/*
 * Completion action that sets the editor's recolorState back to -1, after which
 * ChangePendingPredicate rejects requests.
 */
package com.synolia.webmaster;

final class ResetChangeAction implements io.reactivex.functions.Action {
    private final SourceEditor editor;

    @Override
    public final void run() {
        this.editor.recolorState = -1;
    }

    ResetChangeAction(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
