package cir.ca.fragments;

import android.view.View;

class OpenStoryClickListener implements View.OnClickListener {
    private NewsBriefFragment$StoryAdapter adapter;
    private NewsBriefFragment fragment;

    OpenStoryClickListener(NewsBriefFragment f, NewsBriefFragment$StoryAdapter adapter) {
        this.fragment = f;
        this.adapter = adapter;
    }

    /**
     * Opens the story bound at construction, whatever view was clicked.
     */
    @Override
    public void onClick(View v) {
        this.fragment.openStory(this.adapter);
    }
}
