package com.synolia.webmaster;

import android.view.View;

final class EditorClickListenerT implements View.OnClickListener {

  private final Editor editor;

  EditorClickListenerT(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls rateApp for any click; the clicked view is not used.
    editor.rateApp();
  }
}
