package com.synolia.webmaster;

import android.view.View;

final class OpenFileClickListener implements View.OnClickListener {

  private final Editor editor;

  OpenFileClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    // Calls openFile for any click; the clicked view is not used.
    editor.openFile();
  }
}
