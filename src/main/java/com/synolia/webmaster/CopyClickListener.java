package com.synolia.webmaster;

import android.view.View;

final class CopyClickListener implements View.OnClickListener {

  private final Editor editor;

  CopyClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    // Copies the selection for any click; the clicked view is not used.
    editor.copySelection();
  }
}
