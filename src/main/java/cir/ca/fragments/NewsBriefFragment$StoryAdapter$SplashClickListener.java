/*
 * Opens the full story on a splash tap by passing the adapter itself to the fragment's openStory.
 * The clicked view plays no part.
 */
package cir.ca.fragments;

import android.view.View;

class NewsBriefFragment$StoryAdapter$SplashClickListener
  implements View.OnClickListener
{
  
  private NewsBriefFragment$StoryAdapter adapter;
  
  NewsBriefFragment$StoryAdapter$SplashClickListener
  (
    NewsBriefFragment$StoryAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v)
  {
    // The fragment is read from the adapter at click time, not captured when the listener is
    // built.
    adapter.fragment.openStory(adapter);
  }
} /* cir.ca.fragments.NewsBriefFragment.StoryAdapter.SplashClickListener */
