/*
 * Routes a tap on the share control to the fragment's shareStory, reaching the fragment through
 * the adapter only at click time.
 */
package cir.ca.fragments;

import android.view.View;

class AltStoryFragment$StoryAdapter$ShareClickListener
  implements View.OnClickListener
{
  private AltStoryFragment$StoryAdapter adapter;
  
  AltStoryFragment$StoryAdapter$ShareClickListener(AltStoryFragment$StoryAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    // The tapped view is ignored. Every click shares the whole story.
    this.adapter.fragment.shareStory();
  }
}
