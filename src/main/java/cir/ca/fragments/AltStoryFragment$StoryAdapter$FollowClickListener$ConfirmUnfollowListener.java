/*
 * Positive-button handler of that unfollow dialog. It reaches the fragment through the
 * FollowClickListener it was built with, that listener's adapter and the adapter's fragment, so
 * all three must still be set when Yes is tapped.
 */
package cir.ca.fragments;

import android.content.DialogInterface;

class AltStoryFragment$StoryAdapter$FollowClickListener$ConfirmUnfollowListener
  implements DialogInterface.OnClickListener
{
  private AltStoryFragment$StoryAdapter$FollowClickListener listener;
  
  AltStoryFragment$StoryAdapter$FollowClickListener$ConfirmUnfollowListener(AltStoryFragment$StoryAdapter$FollowClickListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Runs only from the unfollow dialog, when following was on. It toggles follow, then closes
    // the dialog.
    this.listener.adapter.fragment.toggleFollow();
    dialog.dismiss();
  }
}
