package com.synolia.webmaster;

import android.view.View;

final class NoRateClickListener implements View.OnClickListener {

  private final Editor editor;

  NoRateClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls dismissRate for any click; the clicked view is not used.
    editor.dismissRate();
  }
}
