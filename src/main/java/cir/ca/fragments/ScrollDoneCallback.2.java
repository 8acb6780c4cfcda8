package cir.ca.fragments;

import cir.ca.views.FlingCallBack;

class ScrollDoneCallback implements FlingCallBack {
    private NewsBriefFragment fragment;

    ScrollDoneCallback(NewsBriefFragment f) {
        this.fragment = f;
    }

    /**
     * Flings are ignored; only finished scrolls update the trigger and the offset.
     */
    @Override
    public void onFling(int dy) {
    }

    @Override
    public void onScrollDone(int dy, int dy2) {
        // 0 means unmeasured, so it is measured on the first finished scroll.
        if (this.fragment.winder.triggerOffset == 0) {
            this.fragment.winder.measureTriggerOffset();
        }
        if (this.fragment.lastPointOffset + dy >= this.fragment.winder.triggerOffset) {
            this.fragment.winder.trigger(true, false);
        }
        this.fragment.setScrollOffset(dy);
    }
}
