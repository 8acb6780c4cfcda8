/*
 * Negative-button handler of the unfollow dialog built by FollowClickListener; the listener passed
 * in is not kept, so it needs no fields.
 */
package cir.ca.fragments;

import android.content.DialogInterface;

class AltStoryFragment$StoryAdapter$FollowClickListener$CancelUnfollowListener
  implements DialogInterface.OnClickListener
{
  AltStoryFragment$StoryAdapter$FollowClickListener$CancelUnfollowListener(AltStoryFragment$StoryAdapter$FollowClickListener listener) {}
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // "No" leaves the follow state unchanged and only closes the dialog.
    dialog.dismiss();
  }
}
