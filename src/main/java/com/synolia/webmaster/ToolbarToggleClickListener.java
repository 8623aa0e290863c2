/*
 * Click handler that calls the editor's toggleToolbar on every click, ignoring which view was
 * clicked.
 */
package com.synolia.webmaster;

import android.view.View;

final class ToolbarToggleClickListener implements View.OnClickListener {

  private final Editor editor;

  ToolbarToggleClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    editor.toggleToolbar();
  }
}
