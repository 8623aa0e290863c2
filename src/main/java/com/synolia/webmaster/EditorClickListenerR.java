package com.synolia.webmaster;

import android.view.View;

final class EditorClickListenerR implements View.OnClickListener {

  private final Editor editor;

  EditorClickListenerR(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls findNext (paste) for any click; the clicked view is not used.
    editor.findNext();
  }
}
