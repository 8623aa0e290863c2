package com.synolia.webmaster;

import android.view.View;

final class EditorClickListenerM implements View.OnClickListener {

  private final Editor editor;

  EditorClickListenerM(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    // Calls findPrevious (copy) for any click; the clicked view is not used.
    editor.findPrevious();
  }
}
