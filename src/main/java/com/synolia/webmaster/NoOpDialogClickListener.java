/*
 * Shared do-nothing button handler, used as the OK button of the saving error dialog so a click
 * only closes it.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

  static final DialogInterface.OnClickListener NO_OP_LISTENER = new NoOpDialogClickListener();

  private NoOpDialogClickListener() {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
