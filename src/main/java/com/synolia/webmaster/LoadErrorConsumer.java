/*
 * Error handler of the file-loading stream: clears the editor's loading indicator and does nothing
 * else with the error.
 */
package com.synolia.webmaster;

final class LoadErrorConsumer implements io.reactivex.functions.Consumer<Throwable> {
    private final EditorController owner;

    @Override
    public final void accept(Throwable error) {
        this.owner.editor.setLoading(false);
    }

    LoadErrorConsumer(EditorController editorController) {
        this.owner = editorController;
    }
}
