/*
 * List item click handler that hands the clicked row position, together with the dialog captured
 * at construction, to the editor's confirmSelection.
 */
package com.synolia.webmaster;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class DialogItemClickListener implements AdapterView.OnItemClickListener {

  private final Editor editor;
  private final AlertDialog dialog;

  DialogItemClickListener(Editor editor, AlertDialog dialog) {
    this.editor = editor;
    this.dialog = dialog;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The clicked view and row id are ignored; only the position matters.
    editor.confirmSelection(dialog, position);
  }
}
