package com.synolia.webmaster;

import android.view.View;
import android.widget.AdapterView;

final class SelectItemClickListener implements AdapterView.OnItemClickListener {

  private final Editor editor;

  SelectItemClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Forwards the row position to openRecentFile; the other callback arguments are ignored.
    editor.openRecentFile(position);
  }
}
