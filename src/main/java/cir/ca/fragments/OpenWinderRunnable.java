/*
 * When run, calls winder.moveToPoint(true, true) on the fragment's current winder, which must be
 * set by then.
 */
package cir.ca.fragments;

class OpenWinderRunnable implements Runnable {
  private AltStoryFragment fragment;

  OpenWinderRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void run() {
    fragment.winder.moveToPoint(true, true);
  }
}
