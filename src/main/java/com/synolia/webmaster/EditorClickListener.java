package com.synolia.webmaster;

import android.view.View;

/**
 * Forwards every click to toggleRecent, whichever view was clicked.
 */
final class EditorClickListener implements View.OnClickListener {
    private final Editor editor;

    EditorClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        editor.toggleRecent();
    }
}
