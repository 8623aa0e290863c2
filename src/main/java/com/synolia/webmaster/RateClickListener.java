package com.synolia.webmaster;

import android.view.View;

final class RateClickListener implements View.OnClickListener {

  private final Editor editor;

  RateClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls rateApp for any click; the clicked view is not used.
    editor.rateApp();
  }
}
