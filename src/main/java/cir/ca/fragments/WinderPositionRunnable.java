/*
 * Passes the position stored at construction to the fragment's winder when run. The winder must
 * already be set by then.
 */
package cir.ca.fragments;

class WinderPositionRunnable implements Runnable {
  private AltStoryFragment fragment;
  private int position;

  WinderPositionRunnable(AltStoryFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public void run() {
    this.fragment.winder.a(position);
  }
}
