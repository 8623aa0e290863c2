package com.synolia.webmaster;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

  /**
   * Despite the field name, clicking dismisses the dialog through Editor.dismissDialog.
   */
  static final DialogInterface.OnClickListener NO_OP_LISTENER = new DismissDialogListener();

  private DismissDialogListener() {
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Editor.dismissDialog(dialog);
  }
}
