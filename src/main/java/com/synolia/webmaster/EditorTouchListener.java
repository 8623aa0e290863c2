/*
 * Sends every touch on its view to the source editor's gutter handling, whose return value decides
 * whether the event is consumed.
 */
package com.synolia.webmaster;

import android.view.MotionEvent;
import android.view.View;

final class EditorTouchListener implements View.OnTouchListener {
    private final SourceEditor editor;

    EditorTouchListener(SourceEditor sourceEditor) {
        this.editor = sourceEditor;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.editor.handleGutterTouch(motionEvent);
    }
}
