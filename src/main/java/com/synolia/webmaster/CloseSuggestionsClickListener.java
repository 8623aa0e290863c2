package com.synolia.webmaster;

import android.view.View;

final class CloseSuggestionsClickListener implements View.OnClickListener {

  private final Editor editor;

  CloseSuggestionsClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    // Always hides the suggestion list; this listener never shows it.
    editor.setSuggestionsVisible(false);
  }
}
