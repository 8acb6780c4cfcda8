package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

/**
 * Fills the fragment's view fields in inject and clears them in reset. Each lookup carries the
 * member name that its error text reports.
 */
public class AltStoryFragment$$ViewInjector<T extends AltStoryFragment> implements Injector<T> {
  /**
   * The follow and share click listeners are attached here, so both of those views must be in the
   * layout when inject runs.
   */
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // When a found view is then passed through Finder.a, that second call reuses the same id and
    // description as the first.
    view = finder.a(source, 2131493014, "field 'content'");
    target.contentContainer = Finder.a(view, 2131493014, "field 'content'");
    view = finder.a(source, 2131493016, "field 'mProgress'");
    target.progressBar = Finder.a(view, 2131493016, "field 'mProgress'");
    view = finder.a(source, 2131493258, "field 'imageLanding'");
    target.backgroundImage = Finder.a(view, 2131493258, "field 'imageLanding'");
    target.headerSection = finder.a(source, 2131493256, "field 'imageLandingHolder'");
    target.bottomSection = finder.a(source, 2131493255, "field 'landingHolder'");
    target.infoBar = finder.a(source, 2131493102, "field 'shadow'");
    view = finder.a(source, 2131492929, "field 'title'");
    target.titleView = Finder.a(view, 2131492929, "field 'title'");
    view = finder.a(source, 2131492980, "field 'date'");
    target.dateView = Finder.a(view, 2131492980, "field 'date'");
    view = finder.a(source, 2131492976, "field 'attribution'");
    target.attributionView = Finder.a(view, 2131492976, "field 'attribution'");
    view = finder.a(source, 2131492979, "field 'category'");
    target.categoryView = Finder.a(view, 2131492979, "field 'category'");
    view = finder.a(source, 2131493257, "field 'imagelandingLow'");
    target.heroImage = Finder.a(view, 2131493257, "field 'imagelandingLow'");
    target.loadingView = finder.a(source, 2131493261, "field 'titleHolder'");
    target.footerView = finder.a(source, 2131493262, "field 'fake'");
    target.spacerView = finder.a(source, 2131493260, "field 'hidey'");
    target.divider = finder.a(source, 2131493265, "field 'deckCheckHolder'");
    view = finder.a(source, 2131493017, "field 'deckCheck'");
    target.deckView = Finder.a(view, 2131493017, "field 'deckCheck'");
    view = finder.a(source, 2131493015, "field 'scrub'");
    target.scrubber = Finder.a(view, 2131493015, "field 'scrub'");
    view = finder.a(source, 2131493189, "field 'landingMarkerText'");
    target.updatesView = Finder.a(view, 2131493189, "field 'landingMarkerText'");
    view = finder.a(source, 2131493188, "field 'landingMarker'");
    target.overlayLayout = Finder.a(view, 2131493188, "field 'landingMarker'");
    // Only this id comes from the platform's android.R instead of the app's own resources.
    view = finder.a(source, android.R.id.list, "field 'mListView'");
    target.scrollView = Finder.a(view, android.R.id.list, "field 'mListView'");
    view = finder.a(source, 2131493266, "field 'toolbar'");
    target.toolbar = Finder.a(view, 2131493266, "field 'toolbar'");
    // This single view becomes toolbarView and also receives the follow click listener, so both
    // depend on this one lookup.
    view = finder.a(source, 2131492999, "field 'followButton' and method 'followStory'");
    target.toolbarView = view;
    view.setOnClickListener(new FollowInjectClickListener(AltStoryFragment$$ViewInjector.this, target));
    target.scrimView = finder.a(source, 2131493259, "field 'blend'");
    // No field keeps this view. Only its click listener holds a reference, and that reference is
    // to the fragment.
    view = finder.a(source, 2131493002, "method 'shareStory'");
    view.setOnClickListener(new ShareInjectClickListener(AltStoryFragment$$ViewInjector.this, target));
  }

  /**
   * Nulls every field that inject sets, so the fragment keeps no views afterwards. The share view
   * has no field to clear. Any field added to inject must also be nulled here.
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
    target.toolbarView = null;
    target.scrimView = null;
  }
}
