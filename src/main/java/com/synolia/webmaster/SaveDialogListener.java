/*
 * Dialog button handler that keeps the save request fixed when its dialog was built, as a local
 * flag, a title and a follow-up action, and on any click passes all three to the editor's
 * saveDocument.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class SaveDialogListener implements DialogInterface.OnClickListener {

  private final Editor editor;
  private final boolean local;
  private final String title;
  private final int action;

  SaveDialogListener(Editor editor, boolean local, String title, int action) {
    this.editor = editor;
    this.local = local;
    this.title = title;
    this.action = action;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Saves with the values captured at construction, whichever dialog button triggered this.
    editor.saveDocument(local, title, action);
  }
}
