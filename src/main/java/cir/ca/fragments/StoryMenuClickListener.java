package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class StoryMenuClickListener implements View.OnClickListener {
    private NewsBriefFragment$StoryAdapter adapter;
    private NewsBriefFragment fragment;

    StoryMenuClickListener(NewsBriefFragment f, NewsBriefFragment$StoryAdapter adapter) {
        this.fragment = f;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Handles share, follow and open for one story. Follow always passes 0, and other view ids
        // do nothing.
        if (v.getId() == R.id.share_story) {
            this.fragment.shareStory(this.adapter);
        } else if (v.getId() == R.id.follow_story) {
            this.fragment.followOrUnfollow(this.adapter, 0);
        } else if (v.getId() == R.id.open_story) {
            this.fragment.openStory(this.adapter);
        }
    }
}
