package com.synolia.webmaster;

import android.view.View;

final class ShowLinksClickListener implements View.OnClickListener {

  private final Editor editor;

  ShowLinksClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public void onClick(View v) {
    // Calls showLinks for any click; the clicked view is not used.
    editor.showLinks();
  }
}
