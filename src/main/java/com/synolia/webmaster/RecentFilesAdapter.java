/*
 * Displays recent-file paths with the recentrow layout. The row equal to settings.projectPreview
 * gets the preview colour and every other row the normal recent colour.
 */
package com.synolia.webmaster;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

final class RecentFilesAdapter extends ArrayAdapter<String> {
    private EditorController owner;

    RecentFilesAdapter(EditorController editorController, Context context, List list) {
        super(context, R.layout.recentrow, list);
        this.owner = editorController;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The base ArrayAdapter builds or reuses the row; the cast below requires recentrow to be
        // a plain TextView layout.
        View view2 = super.getView(i, view, viewGroup);
        boolean z = false;
        String str = getItem(i);
        // Every row gets a colour explicitly, because a reused view may still carry the preview
        // colour.
        int color = this.owner.editor.getResources().getColor(R.color.text_recent);
        // the file chosen for preview is highlighted
        if (str != null && this.owner.settings.projectPreview != null && this.owner.settings.projectPreview.length() > 0 && str.equals(this.owner.settings.projectPreview)) {
            z = true;
        }
        if (z) {
            color = this.owner.editor.getResources().getColor(R.color.text_recent_preview);
        }
        ((TextView) view2).setTextColor(color);
        return view2;
    }
}
