/*
 * Stateless dialog button handler used through one shared instance; every click, whatever the
 * button, passes the dialog to the editor's static dismissDialog.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

  /**
   * Shared stateless instance; clicking dismisses the dialog through Editor.dismissDialog.
   */
  static final DialogInterface.OnClickListener DISMISS_LISTENER = new DismissDialogListener();

  /**
   * Private so DISMISS_LISTENER stays the only instance.
   */
  private DismissDialogListener() {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Editor.dismissDialog(dialog);
  }
}
