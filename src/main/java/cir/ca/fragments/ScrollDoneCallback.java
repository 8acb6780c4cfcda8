package cir.ca.fragments;

import cir.ca.views.FlingCallBack;

class ScrollDoneCallback implements FlingCallBack {
  private AltStoryFragment fragment;


  ScrollDoneCallback(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFling(int velocityY) {

  }

  @Override
  public void onScrollDone(int position, int top) {
    // Winder moves only for positions within scrollThreshold of winder.c, or more than
    // scrollThreshold below winder.b. Positions in between reach only the scrubber update.
    if (position >= fragment.winder.c - fragment.scrollThreshold) {
      fragment.winder.a(true, false);
    } else if (position < fragment.winder.b - fragment.scrollThreshold) {
      fragment.winder.a(false, false);
    }
    if (position <= fragment.doubleMargin) {
      fragment.updateScrubber(position, fragment.doubleMargin);
    }
  }
}
