package com.synolia.webmaster;

import android.view.View;

/**
 * Forwards every click to the editor; the clicked view is not used.
 */
final class EditorClickListener2 implements View.OnClickListener {

  private final Editor editor;

  EditorClickListener2(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    editor.toggleOption();
  }
}
