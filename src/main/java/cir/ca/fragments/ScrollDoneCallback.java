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
    // Winder moves only for positions within scrollThreshold of the point's bottom, or more than
    // scrollThreshold above its top. Positions in between reach only the scrubber update.
    if (position >= fragment.winder.bottom - fragment.scrollThreshold) {
      fragment.winder.moveToPoint(true, false);
    } else if (position < fragment.winder.top - fragment.scrollThreshold) {
      fragment.winder.moveToPoint(false, false);
    }
    if (position <= fragment.twiceHeroHeight) {
      fragment.updateScrubber(position, fragment.twiceHeroHeight);
    }
  }
}
