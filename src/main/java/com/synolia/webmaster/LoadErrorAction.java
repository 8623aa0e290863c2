package com.synolia.webmaster;

/**
 * Turns the editor's loading state off; passed last in loadFileAsync.
 */
final class LoadErrorAction implements a.a.d.a_2 {
    private final EditorController owner;

    @Override
    public final void a() {
        this.owner.editor.setLoading(false);
    }

    LoadErrorAction(EditorController editorController) {
        this.owner = editorController;
    }
}
