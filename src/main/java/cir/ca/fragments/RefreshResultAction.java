package cir.ca.fragments;

import rx.functions.Action1;

class RefreshResultAction implements Action1<Boolean> {
    private NewsBriefFragment fragment;

    RefreshResultAction(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void call(Boolean s) {
        // False means the brief is stale, so paging restarts from the first page with a forced
        // fetch. True does nothing.
        if (!s.booleanValue()) {
            this.fragment.nextPageToken = null;
            this.fragment.fetchBrief(true);
        }
    }
}
