/*
 * Binds the views of an AltStoryFragment layout to the fragment's fields, wires the follow and
 * share buttons to click handlers, and later clears those fields. inject looks up each id through
 * the ButterKnife Finder on the given source. For typed fields it passes the result through
 * castView, and reset nulls every field that inject assigned. inject must run before the fragment
 * reads any of these fields.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

/**
 * The type bound lets the same injector fill any AltStoryFragment subtype, and every field it
 * writes must be reachable from this package.
 */
public class AltStoryFragment$$ViewInjector<T extends AltStoryFragment> implements Injector<T> {
  /**
   * findRequiredView throws in ButterKnife when an id is not in the tree, and the description
   * string goes only into that error message. That is why it can differ from the target field
   * name.
   */
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // When a found view is then passed through Finder.castView, that second call reuses the same id and
    // description as the first.
    view = finder.findRequiredView(source, R.id.content_container, "field 'content'");
    target.contentContainer = finder.castView(view, R.id.content_container, "field 'content'");
    view = finder.findRequiredView(source, R.id.mProgress, "field 'mProgress'");
    target.progressBar = finder.castView(view, R.id.mProgress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.image_landing, "field 'imageLanding'");
    target.backgroundImage = finder.castView(view, R.id.image_landing, "field 'imageLanding'");
    // These three fields take the found View directly with no castView step, so they are declared
    // as plain View.
    target.headerSection = finder.findRequiredView(source, R.id.image_landing_holder, "field 'imageLandingHolder'");
    target.bottomSection = finder.findRequiredView(source, R.id.landing_holder, "field 'landingHolder'");
    target.infoBar = finder.findRequiredView(source, R.id.shadow, "field 'shadow'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.titleView = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.dateView = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.attribution, "field 'attribution'");
    target.attributionView = finder.castView(view, R.id.attribution, "field 'attribution'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.categoryView = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.image_landing_low, "field 'imagelandingLow'");
    target.heroImage = finder.castView(view, R.id.image_landing_low, "field 'imagelandingLow'");
    target.loadingView = finder.findRequiredView(source, R.id.title_holder, "field 'titleHolder'");
    target.footerView = finder.findRequiredView(source, R.id.fake_footer, "field 'fake'");
    target.spacerView = finder.findRequiredView(source, R.id.scroll_spacer, "field 'hidey'");
    target.divider = finder.findRequiredView(source, R.id.deck_check_holder, "field 'deckCheckHolder'");
    view = finder.findRequiredView(source, R.id.deck_check, "field 'deckCheck'");
    target.deckView = finder.castView(view, R.id.deck_check, "field 'deckCheck'");
    view = finder.findRequiredView(source, R.id.scrub, "field 'scrub'");
    target.scrubber = finder.castView(view, R.id.scrub, "field 'scrub'");
    view = finder.findRequiredView(source, R.id.landing_marker_text, "field 'landingMarkerText'");
    target.updatesView = finder.castView(view, R.id.landing_marker_text, "field 'landingMarkerText'");
    view = finder.findRequiredView(source, R.id.landing_marker, "field 'landingMarker'");
    target.overlayLayout = finder.castView(view, R.id.landing_marker, "field 'landingMarker'");
    // The list uses the platform id android.R.id.list rather than an id from the app's own R
    // class.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.scrollView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // This single view becomes followButton and also receives the follow click listener, so both
    // depend on this one lookup.
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'followStory'");
    target.followButton = view;
    view.setOnClickListener(new FollowInjectClickListener(AltStoryFragment$$ViewInjector.this, target));
    target.scrimView = finder.findRequiredView(source, R.id.blend, "field 'blend'");
    // The share button is looked up only to attach its listener, so no field holds it and reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.share_button, "method 'shareStory'");
    view.setOnClickListener(new ShareInjectClickListener(AltStoryFragment$$ViewInjector.this, target));
  }

  /**
   * Nulls the 23 fields in the same order inject assigned them. The click listeners set on the
   * follow and share views are left attached here.
   */
  @Override public void reset(T target) {
    target.contentContainer = null;
    target.progressBar = null;
    target.backgroundImage = null;
    target.headerSection = null;
    target.bottomSection = null;
    target.infoBar = null;
    target.titleView = null;
    target.dateView = null;
    target.attributionView = null;
    target.categoryView = null;
    target.heroImage = null;
    target.loadingView = null;
    target.footerView = null;
    target.spacerView = null;
    target.divider = null;
    target.deckView = null;
    target.scrubber = null;
    target.updatesView = null;
    target.overlayLayout = null;
    target.scrollView = null;
    target.toolbar = null;
    target.followButton = null;
    target.scrimView = null;
  }
}
