/*
 * Asks the user to confirm before unfollowing a storyline. A click reads the splash view holder
 * stored in the clicked view's tag and takes its follow action view; if there is one, a dialog
 * opens whose Yes button passes that view to the confirm listener and whose No button goes to the
 * cancel listener.
 */
package cir.ca.fragments;

import android.app.AlertDialog;
import android.view.View;

class NewsBriefFragment$UnfollowClickListener
implements View.OnClickListener {
    final NewsBriefFragment fragment;
    NewsBriefFragment$StoryAdapter adapter;

    public NewsBriefFragment$UnfollowClickListener(NewsBriefFragment fragment, NewsBriefFragment$StoryAdapter storyAdapter) {
        this.fragment = fragment;
        this.adapter = storyAdapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a splash view holder, or this cast throws. When actionFollow is null, no
        // dialog is shown.
        view = ((NewsBriefFragment$SplashViewHolder)view.getTag()).actionFollow;
        if (view != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
            builder.setTitle("Unfollow Story");
            builder.setMessage("Are you sure you want to unfollow this storyline?");
            builder.setPositiveButton("Yes", new NewsBriefFragment$UnfollowClickListener$ConfirmClickListener(this, view));
            builder.setNegativeButton("No", new NewsBriefFragment$UnfollowClickListener$CancelClickListener(this));
            builder.show();
        }
    }

}
