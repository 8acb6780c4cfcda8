/*
 * Handles a tap on a story's follow control. It flips the control's on/off indicator views, hands
 * the control to an unfollow listener, and reports the change through the fragment's static
 * toggleFollow.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class NewsBriefFragment$FollowClickListener
  implements View.OnClickListener
{
  private NewsBriefFragment fragment;
  private NewsBriefFragment$StoryAdapter adapter;
  
  public NewsBriefFragment$FollowClickListener
  (
    NewsBriefFragment fragment,
    NewsBriefFragment$StoryAdapter adapter)
  {
    this.fragment = fragment;
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View v)
  {
    // The clicked view's tag must hold the story's SplashViewHolder, or the cast throws
    // ClassCastException.
    NewsBriefFragment$SplashViewHolder holder = (NewsBriefFragment$SplashViewHolder)v.getTag();
    View actionFollow = holder.actionFollow;
    
    View on = actionFollow.findViewById(R.id.action_follow_on);
    View off = actionFollow.findViewById(R.id.action_follow_off);
    View describe = actionFollow.findViewById(R.id.action_follow_description);

    on.setVisibility(View.GONE);
    off.setVisibility(View.VISIBLE);

    // Swapping the listener makes the next tap on the same control run the unfollow path.
    actionFollow.setOnClickListener(new NewsBriefFragment$UnfollowClickListener(fragment, adapter));

    NewsBriefFragment.toggleFollow(fragment, adapter, 0);
  }
} /* cir.ca.fragments.NewsBriefFragment.FollowClickListener */
