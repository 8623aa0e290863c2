/*
 * Filters highlight requests by editor state: a request passes only while recolorState is not -1,
 * so nothing gets through after an error or reset handler has set it to -1.
 */
package com.synolia.webmaster;

final class ChangePendingPredicate implements io.reactivex.functions.Predicate<HighlightRequest> {
    private final SourceEditor editor;

    @Override
    public final boolean test(HighlightRequest request) {
        return this.editor.recolorState != -1;
    }

    ChangePendingPredicate(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
