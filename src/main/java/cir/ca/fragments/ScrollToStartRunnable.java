/*
 * Passes 0 to the winder when one is set; with a null winder, run does nothing.
 */
package cir.ca.fragments;

class ScrollToStartRunnable implements Runnable {
  private AltStoryFragment fragment;

  ScrollToStartRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.winder != null) {
      fragment.winder.b(0);
    }
  }
}
