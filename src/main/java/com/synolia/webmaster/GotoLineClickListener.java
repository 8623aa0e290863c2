package com.synolia.webmaster;

import android.view.View;

/**
 * The go-to-line button: moves to the line typed in the goto field.
 */
final class GotoLineClickListener implements View.OnClickListener {
    private final Editor editor;

    GotoLineClickListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        this.editor.gotoLine();
    }
}
