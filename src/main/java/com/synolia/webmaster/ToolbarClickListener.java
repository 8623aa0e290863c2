package com.synolia.webmaster;

import android.view.View;

/**
 * The toolbar button that saves the editor's current text.
 */
final class ToolbarClickListener implements View.OnClickListener {
    private final Editor editor;

    ToolbarClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.save();
    }
}
