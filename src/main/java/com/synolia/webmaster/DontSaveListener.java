/*
 * Dialog button handler that makes the editor carry out the file action and title it was built
 * with at once, without saving, whichever dialog button fired it.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class DontSaveListener implements DialogInterface.OnClickListener {

  private final Editor editor;
  private final int action;
  private final String title;

  DontSaveListener(Editor editor, int action, String title) {
    this.editor = editor;
    this.action = action;
    this.title = title;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Runs the captured action without saving first.
    editor.performFileAction(action, title);
  }
}
