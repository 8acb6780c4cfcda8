package cir.ca.fragments;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    private NewsBriefFragment fragment;

    RefreshClickListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    /**
     * Reports read stories first, then resets to the first story before a forced reload.
     */
    @Override
    public void onClick(View v) {
        this.fragment.sendReadStories(true);
        this.fragment.selectedIndex = 0;
        this.fragment.loadBrief(true, this.fragment.showUpdates);
    }
}
