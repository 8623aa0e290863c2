/*
 * Dialog button handler holding an editor and a path; any click, whichever button was pressed,
 * passes that path to the editor's openRecent.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class ConfirmSaveClickListener implements DialogInterface.OnClickListener {

  private final Editor editor;
  private final String path;

  ConfirmSaveClickListener(Editor editor, String path) {
    this.editor = editor;
    this.path = path;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    editor.openRecent(path);
  }
}
