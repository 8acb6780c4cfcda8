/*
 * When run, calls winder.moveToPoint(true, true), the same body as OpenWinderRunnable. Any delay
 * comes from how the caller schedules it.
 */
package cir.ca.fragments;

class OpenWinderDelayedRunnable implements Runnable {
  private AltStoryFragment fragment;

  OpenWinderDelayedRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }
  @Override
  public void run() {
    fragment.winder.moveToPoint(true, true);
  }
}
