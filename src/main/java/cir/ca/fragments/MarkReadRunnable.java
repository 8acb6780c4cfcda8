/*
 * Calls markAsReadIfVisible and then reloadStory(true) on the fragment, in that order.
 */
package cir.ca.fragments;

class MarkReadRunnable implements Runnable {
  private AltStoryFragment fragment;

  MarkReadRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.markAsReadIfVisible();
    fragment.reloadStory(true);
  }
}
