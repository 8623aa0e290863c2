package com.synolia.webmaster;

/**
 * Sets recolorState to -1, meaning no change is pending.
 */
final class ResetChangeAction implements a.a.d.a_2 {
    private final SourceEditor editor;

    @Override
    public final void a() {
        this.editor.recolorState = -1;
    }

    ResetChangeAction(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }
}
