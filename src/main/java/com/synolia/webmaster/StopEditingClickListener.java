package com.synolia.webmaster;

import android.view.View;

final class StopEditingClickListener implements View.OnClickListener {

  private final Editor editor;

  StopEditingClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final void onClick(View v) {
    // Always leaves editing mode; this listener never turns editing back on.
    editor.setEditing(false);
  }
}
