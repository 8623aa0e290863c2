package com.synolia.webmaster;

import android.view.View;

final class ShowTableClickListener implements View.OnClickListener {

  private final Editor editor;

  ShowTableClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls showTable for any click; the clicked view is not used.
    editor.showTable();
  }
}
