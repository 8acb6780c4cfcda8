/*
 * Moves the winder to the fragment's initialPosition, read at run time, then shows and updates the
 * scrubber and calls the toolbar helper. Every step is skipped when winder is null, and the
 * visibility change also needs a non-null scrubber.
 */
package cir.ca.fragments;

import android.view.View;

class ShowScrubberRunnable implements Runnable {
  private AltStoryFragment fragment;

  ShowScrubberRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.winder != null) {
      fragment.winder.b(fragment.initialPosition);
      if (fragment.scrubber != null) {
        fragment.scrubber.setVisibility(View.VISIBLE);
      }
      fragment.updateScrubber(5000, 0);
      fragment.toolbarHelper.a(255);
    }
  }
}
