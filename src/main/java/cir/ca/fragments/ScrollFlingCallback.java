/*
 * Fling and scroll-end callback for the fragment's scroll view. A nonzero fling sets
 * suppressScroll and passes the direction on, and a zero velocity does nothing. At scroll end it
 * may push a clamped offset into the scrubber, and near the top it updates the scrubber.
 */
package cir.ca.fragments;

import cir.ca.views.FlingCallBack;

class ScrollFlingCallback implements FlingCallBack {
  private AltStoryFragment fragment;

  ScrollFlingCallback(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFling(int velocityY) {
    // suppressScroll set here is read and cleared by ScrollTouchReleaseRunnable, so a fling skips
    // the next snap.
    if (velocityY > 0) {
      fragment.suppressScroll = true;
      fragment.winder.a(true, true);
    } else if (velocityY < 0) {
      fragment.suppressScroll = true;
      fragment.winder.a(false, true);
    }
  }

  @Override
  public void onScrollDone(int position, int top) {
    if (fragment.pastHalf && fragment.winder.a != 0) {
      // Cast to float before dividing, so the division is not integer. With winder.b 100, winder.c
      // 300 and scrollRange 600, position 0 gives 100 / 400 = 0.25. Position 200 gives -0.25,
      // which is clamped to 0.
      float offset = (float) -(position - fragment.winder.b)
          / (fragment.scrollRange - (fragment.winder.c - fragment.winder.b));
      // A zero denominator yields infinity, which clamps to 1 or 0 by sign, while 0 / 0 yields
      // NaN, which passes both checks unchanged.
      if (offset > 1.0) {
        offset = 1.0f;
      }
      if (offset < 0) {
        offset = 0.0f;
      }
      fragment.scrubber.tooBigOffset = offset;
      fragment.scrubber.invalidate();
    }
    if (position <= fragment.twiceHeroHeight) {
      fragment.updateScrubber(position, fragment.twiceHeroHeight);
    }
  }
}
