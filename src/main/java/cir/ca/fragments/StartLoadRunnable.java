/*
 * When run, calls startStoryLoad(true) on the fragment.
 */
package cir.ca.fragments;

class StartLoadRunnable implements Runnable {
  private AltStoryFragment fragment;

  StartLoadRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.startStoryLoad(true);
  }
}
