package com.synolia.webmaster;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

// ScrollView that reports vertical scroll positions to the editor listener.

public class DetectableScrollView extends ScrollView {
    /**
     * Null until setEditorListener is called; scrolls before that are not reported.
     */
    private SourceEditor.OnChangeTextEditorListener editorListener = null;

    public DetectableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollContainer(true);
        setFillViewport(true); // Fill screen
    }

    public void setEditorListener(SourceEditor.OnChangeTextEditorListener l) {
        editorListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Report the new position unless the scroll started from the top.
        if (oldt != 0 && editorListener != null) {
            // Only the vertical offset is reported. A scroll from 40 to 0 is reported, one from 0
            // to 40 is not.
            editorListener.onPositionChanged(t);
        }
    }
}
