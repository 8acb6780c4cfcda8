/*
 * Holds the view to reveal from construction. Once the tapped view is gone it can't be tapped
 * again, so the swap happens once for that view.
 */
package cir.ca.fragments;

import android.view.View;

import cir.ca.analytics.Tracker;

class AltStoryFragment$StoryAdapter$ExpandCitationsClickListener
  implements View.OnClickListener
{
  private View revealView;
  
  AltStoryFragment$StoryAdapter$ExpandCitationsClickListener(AltStoryFragment$StoryAdapter adapter, View view)
  {
    this.revealView = view;
  }
  
  @Override
  public void onClick(View view)
  {
    // One tap turns on Tracker debugging, shows revealView and hides the tapped view.
    Tracker.debugEnabled = true;
    this.revealView.setVisibility(View.VISIBLE);
    view.setVisibility(View.GONE);
  }
}
