/*
 * Second shared do-nothing dialog button handler; its private constructor keeps NO_OP_LISTENER as
 * the only instance.
 */
package com.synolia.webmaster;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

  static final DialogInterface.OnClickListener NO_OP_LISTENER = new NoOpDialogListener();

  private NoOpDialogListener() {
  }

  @Override public void onClick(DialogInterface dialog, int which) {
  }
}
