/*
 * Stateless dialog handler: the constructor takes the owning unfollow listener but keeps nothing
 * from it.
 */
package cir.ca.fragments;

import android.content.DialogInterface;

/**
 * Runs on "No": it only closes the dialog, leaving the follow state unchanged.
 */
class NewsBriefFragment$UnfollowClickListener$CancelClickListener
implements DialogInterface.OnClickListener {
    NewsBriefFragment$UnfollowClickListener$CancelClickListener(NewsBriefFragment$UnfollowClickListener listener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

}
