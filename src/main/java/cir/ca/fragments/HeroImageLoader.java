package cir.ca.fragments;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cir.ca.utils.Config;

import com.squareup.picasso.Picasso;

/**
 * Defers loading the hero image to the view's first pre-draw, after it has been laid out.
 */
class HeroImageLoader implements ViewTreeObserver.OnPreDrawListener {
    private NewsBriefFragment$StoryAdapter adapter;
    private NewsBriefFragment fragment;
    private ImageView imageView;
    private View view;

    HeroImageLoader(NewsBriefFragment f, View v, NewsBriefFragment$StoryAdapter adapter, ImageView imageView) {
        this.fragment = f;
        this.view = v;
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first, so the load runs only once.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        // The URL is thumbnailBaseUrl + heroimage + ".jpg".
        Picasso.with(this.fragment.appContext).load(Config.thumbnailBaseUrl + this.adapter.getStoryLine().heroimage + ".jpg").into(this.imageView);
        // Returning false cancels the current draw pass.
        return false;
    }
}
