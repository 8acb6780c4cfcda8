/*
 * Handles a story's follow button: it reads the fragment's followed flag and either toggles follow
 * at once or shows a Yes/No dialog wired to the confirm and cancel listeners.
 */
package cir.ca.fragments;

import android.app.AlertDialog;
import android.view.View;

class AltStoryFragment$StoryAdapter$FollowClickListener
  implements View.OnClickListener
{
  /**
   * Package-visible so ConfirmUnfollowListener can reach the fragment through it.
   */
  final AltStoryFragment$StoryAdapter adapter;
  
  AltStoryFragment$StoryAdapter$FollowClickListener(AltStoryFragment$StoryAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    // Only unfollowing asks for confirmation, and following toggles at once. The return stops the
    // dialog path from also toggling here.
    if (this.adapter.fragment.followed)
    {
      // The fragment's activity is the dialog's context, so the fragment must be attached when the
      // button is tapped.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.fragment.getActivity());
      builder.setTitle("Unfollow Story");
      builder.setMessage("Are you sure you want to unfollow this storyline?");
      builder.setPositiveButton("Yes", new AltStoryFragment$StoryAdapter$FollowClickListener$ConfirmUnfollowListener(this));
      builder.setNegativeButton("No", new AltStoryFragment$StoryAdapter$FollowClickListener$CancelUnfollowListener(this));
      builder.show();
      return;
    }
    this.adapter.fragment.toggleFollow();
  }
}
