package cir.ca.fragments;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    private NewsBriefFragment fragment;

    ReloadClickListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    /**
     * Forces a reload but keeps the selected position and reports no read stories.
     */
    @Override
    public void onClick(View v) {
        this.fragment.loadBrief(true, this.fragment.showUpdates);
    }
}
