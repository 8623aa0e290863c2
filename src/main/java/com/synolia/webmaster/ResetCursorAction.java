/*
 * Completion action that resets the editor's recolorState to -1, so later requests fail
 * ChangePendingPredicate.
 */
package com.synolia.webmaster;

final class ResetCursorAction implements io.reactivex.functions.Action {
    private final SourceEditor editor;

    @Override
    public final void run() {
        this.editor.recolorState = -1;
    }

    ResetCursorAction(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
