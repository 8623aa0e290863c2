/*
 * Runnable that shows an error dialog titled with the formatted error_saving string and the file
 * name, with an OK button that does nothing.
 */
package com.synolia.webmaster;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {

  private final Editor editor;
  private final String fileName;

  ErrorDialogRunnable(Editor editor, String fileName) {
    this.editor = editor;
    this.fileName = fileName;
  }

  @Override
  public final void run() {
    Editor editor = this.editor;
    String fileName = this.fileName;

    // No dialog is built once the activity is finishing.
    if (!editor.isFinishing()) {
      // The error_saving resource is expected to hold a format placeholder that receives fileName.
      CharSequence title = String.format(editor.getString(R.string.error_saving), fileName);

      new AlertDialog.Builder(editor)
          .setIcon(R.mipmap.ic_launcher)
          .setTitle(title)
          .setPositiveButton("OK", NoOpDialogClickListener.NO_OP_LISTENER)
          .show();
    }
  }
}
