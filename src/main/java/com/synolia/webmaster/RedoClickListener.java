package com.synolia.webmaster;

import android.view.View;

/**
 * Forwards every click on its view to the editor's redo.
 */
final class RedoClickListener implements View.OnClickListener 
{
 
    private final Editor editor;

    RedoClickListener(Editor editor) 
    {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view)
    {
        editor.redo();
    }
}
