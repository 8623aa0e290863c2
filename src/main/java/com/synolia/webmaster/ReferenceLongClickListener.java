/*
 * Long click handler whose result comes from the editor's showReference; returning true marks the
 * long press as consumed.
 */
package com.synolia.webmaster;

import android.view.View;

final class ReferenceLongClickListener implements View.OnLongClickListener {

  private final Editor editor;

  ReferenceLongClickListener(Editor editor) {
    this.editor = editor;
  }

  @Override
  public final boolean onLongClick(View v) {
    return editor.showReference();
  }
}
