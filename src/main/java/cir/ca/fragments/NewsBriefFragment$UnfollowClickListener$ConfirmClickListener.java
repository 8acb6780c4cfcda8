/*
 * Completes an unfollow once it is confirmed. It swaps the follow indicators on the action view,
 * rebinds that view's click to a follow listener, calls toggleFollow with 0 and closes the dialog.
 * The fragment and adapter come from the owning unfollow listener.
 */
package cir.ca.fragments;

import android.content.DialogInterface;
import android.view.View;

import cir.ca.R;

/**
 * Runs on "Yes". The itemView here is the actionFollow view, not the clicked row.
 */
class NewsBriefFragment$UnfollowClickListener$ConfirmClickListener
implements DialogInterface.OnClickListener {
    private NewsBriefFragment$UnfollowClickListener listener;
    private View itemView;

    NewsBriefFragment$UnfollowClickListener$ConfirmClickListener(NewsBriefFragment$UnfollowClickListener listener, View view) {
        this.listener = listener;
        this.itemView = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.itemView.getTag();
        // Both children are looked up under itemView. It must contain action_follow_on and
        // action_follow_off, or the setVisibility calls throw on a null view.
        View view = this.itemView.findViewById(R.id.action_follow_on);
        this.itemView.findViewById(R.id.action_follow_off).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        // Swapping in a follow listener makes the next tap follow again instead of reopening this
        // dialog.
        this.itemView.setOnClickListener(new NewsBriefFragment$FollowClickListener(this.listener.fragment, this.listener.adapter));
        NewsBriefFragment.toggleFollow(this.listener.fragment, this.listener.adapter, 0);
        dialogInterface.dismiss();
    }

}
