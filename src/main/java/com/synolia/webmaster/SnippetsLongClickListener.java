/*
 * Forwards a long press on its view to the editor's snippet display and returns its result as
 * handled.
 */
package com.synolia.webmaster;

import android.view.View;

final class SnippetsLongClickListener implements View.OnLongClickListener 
{
    private final Editor editor;
    SnippetsLongClickListener(Editor editor) 
    {
        this.editor = editor;
    }
    @Override
    public final boolean onLongClick(View view) 
    {
        return editor.showSnippets();
    }
}
