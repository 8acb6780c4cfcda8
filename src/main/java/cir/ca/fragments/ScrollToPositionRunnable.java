/*
 * Passes the stored position to the winder if one is set, then shows the scrubber, updates it and
 * calls the toolbar helper. Unlike ShowScrubberRunnable, the scrubber and toolbar steps run even
 * when winder is null.
 */
package cir.ca.fragments;

import android.view.View;

class ScrollToPositionRunnable implements Runnable {
  private AltStoryFragment fragment;
  private int position;

  ScrollToPositionRunnable(AltStoryFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public void run() {
    if (fragment.winder != null) {
      fragment.winder.b(this.position);
    }
    fragment.scrubber.setVisibility(View.VISIBLE);
    fragment.updateScrubber(5000, 0);
    fragment.toolbarHelper.a(255);
  }
}
