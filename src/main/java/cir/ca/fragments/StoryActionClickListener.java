package cir.ca.fragments;

import android.view.View;

import cir.ca.R;

class StoryActionClickListener implements View.OnClickListener {
    private NewsBriefFragment$StoryAdapter adapter;
    private NewsBriefFragment fragment;

    StoryActionClickListener(NewsBriefFragment f, NewsBriefFragment$StoryAdapter adapter) {
        this.fragment = f;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Handles share_story and open_story. Clicks from any other view are ignored.
        if (v.getId() == R.id.share_story) {
            this.fragment.shareStory(this.adapter);
        } else if (v.getId() == R.id.open_story) {
            this.fragment.openStory(this.adapter);
        }
    }
}
