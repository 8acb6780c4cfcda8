package cir.ca.fragments;

import android.content.DialogInterface;

/**
 * Runs on "No": it only closes the dialog, leaving the follow state unchanged.
 */
class NewsBriefFragment$UnfollowClickListener$2
implements DialogInterface.OnClickListener {
    NewsBriefFragment$UnfollowClickListener$2(NewsBriefFragment$UnfollowClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

}
