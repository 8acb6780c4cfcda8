package cir.ca.fragments;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;
import cir.ca.views.BriefScrubber;
import cir.ca.views.CustomScrollView;

/**
 * Binds the fragment's four view fields from the inflated layout. Every field assigned here must
 * also be cleared in reset.
 */
public class NewsBriefFragment$$ViewInjector<T extends NewsBriefFragment> implements Injector<T> {
    @Override
    public void inject(Finder finder, T target, Object source) {
        target.scrollView = (CustomScrollView) finder.findRequiredView(finder.findRequiredView(source, android.R.id.list, "field 'mListView'"), android.R.id.list, "field 'mListView'");
        target.container = (ViewGroup) finder.findRequiredView(finder.findRequiredView(source, R.id.content_container, "field 'content'"), R.id.content_container, "field 'content'");
        target.progressBar = (ProgressBar) finder.findRequiredView(finder.findRequiredView(source, R.id.mProgress, "field 'mProgress'"), R.id.mProgress, "field 'mProgress'");
        target.scrubber = (BriefScrubber) finder.findRequiredView(finder.findRequiredView(source, R.id.scrub, "field 'scrub'"), R.id.scrub, "field 'scrub'");
    }

    @Override
    public void reset(T target) {
        // Clears every field set in inject, so the fragment holds no views after reset.
        target.scrollView = null;
        target.container = null;
        target.progressBar = null;
        target.scrubber = null;
    }
}
