package cir.ca.fragments;

import cir.ca.views.FlingCallBack;

class ScrollCallback implements FlingCallBack {
    private NewsBriefFragment fragment;

    ScrollCallback(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void onFling(int dy) {
        this.fragment.handleFling(dy);
    }

    @Override
    public void onScrollDone(int dy, int dy2) {
        // A trigger offset of 0 means unmeasured, so it is measured on the first finished scroll.
        if (this.fragment.winder.bottomEdge == 0) {
            this.fragment.winder.saveBottom();
        }
        // Fires once the sum reaches it, e.g. 400 + 150 = 550 ≥ 500.
        if (this.fragment.lastPointOffset + dy >= this.fragment.winder.bottomEdge) {
            this.fragment.winder.advance(true, false);
        }
        this.fragment.setScrollOffset(dy);
    }
}
