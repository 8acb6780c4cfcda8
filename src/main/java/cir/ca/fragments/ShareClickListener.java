/*
 * Plain click listener that calls shareStory on the fragment, without the debouncing used by
 * ShareInjectClickListener.
 */
package cir.ca.fragments;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
  private AltStoryFragment fragment;

  ShareClickListener(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.shareStory();
  }
}
