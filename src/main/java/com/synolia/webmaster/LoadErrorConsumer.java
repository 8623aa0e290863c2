package com.synolia.webmaster;

/**
 * Turns the editor's loading state off; the received value is ignored.
 */
final class LoadErrorConsumer implements a.a.d.d {
    private final EditorController owner;

    @Override
    public final void a(Object obj) {
        this.owner.editor.setLoading(false);
    }

    LoadErrorConsumer(EditorController editorController) {
        this.owner = editorController;
    }
}
