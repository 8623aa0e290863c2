/*
 * Completion action of the file-loading stream: clears the editor's loading indicator once loading
 * ends.
 */
package com.synolia.webmaster;

final class LoadErrorAction implements io.reactivex.functions.Action {
    private final EditorController owner;

    @Override
    public final void run() {
        this.owner.editor.setLoading(false);
    }

    LoadErrorAction(EditorController editorController) {
        this.owner = editorController;
    }
}
