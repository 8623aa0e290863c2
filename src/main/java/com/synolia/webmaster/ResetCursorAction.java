package com.synolia.webmaster;

/**
 * Sets recolorState back to -1, meaning no change is pending.
 */
final class ResetCursorAction implements a.a.d.a_2 {
    private final SourceEditor editor;

    @Override
    public final void a() {
        this.editor.recolorState = -1;
    }

    ResetCursorAction(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
