package com.synolia.webmaster;

import android.view.View;

/**
 * Forwards every click on its view to the editor's undo.
 */
final class UndoClickListener implements View.OnClickListener 
{
    
    private final Editor editor;

    UndoClickListener(Editor editor) 
    {
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) 
    {
    	editor.undo();
    }
}
