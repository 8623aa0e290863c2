package com.synolia.webmaster;

import android.view.View;

/**
 * The go-to-line button: moves to the line typed in the goto field.
 */
final class ToolbarClickListener implements View.OnClickListener {
    private final Editor editor;

    ToolbarClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.gotoLine();
    }
}
