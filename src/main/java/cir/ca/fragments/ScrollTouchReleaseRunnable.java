/*
 * After a touch ends, snaps the scroll view unless a fling set suppressScroll. In that case it
 * only clears the flag, so the next release snaps again.
 */
package cir.ca.fragments;

class ScrollTouchReleaseRunnable implements Runnable {
  private ScrollTouchListener listener;

  ScrollTouchReleaseRunnable(ScrollTouchListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    if (!listener.fragment.suppressScroll) {
      listener.fragment.snapToScroll(listener.fragment.scrollView);
    } else {
      listener.fragment.suppressScroll = false;
    }
  }
}
