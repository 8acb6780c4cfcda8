package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class StoryHighlightClickListener implements View.OnClickListener {
    private NewsBriefFragment$StoryAdapter adapter;
    private NewsBriefFragment fragment;

    StoryHighlightClickListener(NewsBriefFragment f, NewsBriefFragment$StoryAdapter adapter) {
        this.fragment = f;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Handles share_story and follow_story, and follow always passes 0. Other views are
        // ignored.
        if (v.getId() == R.id.share_story) {
            this.fragment.shareStory(this.adapter);
        } else if (v.getId() == R.id.follow_story) {
            this.fragment.followOrUnfollow(this.adapter, 0);
        }
    }
}
