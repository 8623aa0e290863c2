package com.synolia.webmaster;

import android.view.View;

final class ShowImagesClickListener implements View.OnClickListener {

  private final Editor editor;

  ShowImagesClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls showImages for any click; the clicked view is not used.
    editor.showImages();
  }
}
