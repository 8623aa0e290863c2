package com.synolia.webmaster;

import android.view.View;

final class PasteClickListener implements View.OnClickListener {

  private final Editor editor;

  PasteClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Pastes the clipboard for any click; the clicked view is not used.
    editor.pasteClipboard();
  }
}
