/*
 * List item click handler that forwards only the clicked position to the editor's applySuggestion,
 * ignoring the view and id.
 */
package com.synolia.webmaster;

import android.view.View;
import android.widget.AdapterView;

final class EditorItemClickListener implements AdapterView.OnItemClickListener {

  private final Editor editor;

  EditorItemClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    editor.applySuggestion(position);
  }
}
