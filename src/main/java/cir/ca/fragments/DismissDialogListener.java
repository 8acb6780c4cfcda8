/*
 * Dialog button listener that only dismisses the dialog it was clicked in. The fragment passed to
 * the constructor is not stored.
 */
package cir.ca.fragments;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

  DismissDialogListener(AltStoryFragment fragment) {
  }


  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
