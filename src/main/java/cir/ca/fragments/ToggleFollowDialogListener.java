/*
 * Dialog button listener that calls toggleFollow and then dismisses the dialog. The which argument
 * is ignored, so any button it is set on toggles.
 */
package cir.ca.fragments;

import android.content.DialogInterface;

class ToggleFollowDialogListener implements DialogInterface.OnClickListener {
  private AltStoryFragment fragment;

  ToggleFollowDialogListener(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.toggleFollow();
    dialog.dismiss();
  }
}
