/*
 * On finger lift or cancel, posts a ScrollTouchReleaseRunnable on the touched view 25 ms later. It
 * returns false, so the view still handles every event itself.
 */
package cir.ca.fragments;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
  /**
   * Package-visible so ScrollTouchReleaseRunnable can reach the fragment through the listener.
   */
  final AltStoryFragment fragment;

  ScrollTouchListener(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(final View v, MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      // The delayed run comes after the view has handled this same event, so state set during that
      // handling, such as suppressScroll from ScrollFlingCallback, is visible to the check.
      v.postDelayed(new ScrollTouchReleaseRunnable(this), 25);
    }
    return false;
  }
}
