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
    // When a found view is then passed through Finder.castView, that second call reuses the same id and
    // description as the first.
    view = finder.findRequiredView(source, 2131493014, "field 'content'");
    target.contentContainer = finder.castView(view, 2131493014, "field 'content'");
    view = finder.findRequiredView(source, 2131493016, "field 'mProgress'");
    target.progressBar = finder.castView(view, 2131493016, "field 'mProgress'");
    view = finder.findRequiredView(source, 2131493258, "field 'imageLanding'");
    target.backgroundImage = finder.castView(view, 2131493258, "field 'imageLanding'");
    target.headerSection = finder.findRequiredView(source, 2131493256, "field 'imageLandingHolder'");
    target.bottomSection = finder.findRequiredView(source, 2131493255, "field 'landingHolder'");
    target.infoBar = finder.findRequiredView(source, 2131493102, "field 'shadow'");
    view = finder.findRequiredView(source, 2131492929, "field 'title'");
    target.titleView = finder.castView(view, 2131492929, "field 'title'");
    view = finder.findRequiredView(source, 2131492980, "field 'date'");
    target.dateView = finder.castView(view, 2131492980, "field 'date'");
    view = finder.findRequiredView(source, 2131492976, "field 'attribution'");
    target.attributionView = finder.castView(view, 2131492976, "field 'attribution'");
    view = finder.findRequiredView(source, 2131492979, "field 'category'");
    target.categoryView = finder.castView(view, 2131492979, "field 'category'");
    view = finder.findRequiredView(source, 2131493257, "field 'imagelandingLow'");
    target.heroImage = finder.castView(view, 2131493257, "field 'imagelandingLow'");
    target.loadingView = finder.findRequiredView(source, 2131493261, "field 'titleHolder'");
    target.footerView = finder.findRequiredView(source, 2131493262, "field 'fake'");
    target.spacerView = finder.findRequiredView(source, 2131493260, "field 'hidey'");
    target.divider = finder.findRequiredView(source, 2131493265, "field 'deckCheckHolder'");
    view = finder.findRequiredView(source, 2131493017, "field 'deckCheck'");
    target.deckView = finder.castView(view, 2131493017, "field 'deckCheck'");
    view = finder.findRequiredView(source, 2131493015, "field 'scrub'");
    target.scrubber = finder.castView(view, 2131493015, "field 'scrub'");
    view = finder.findRequiredView(source, 2131493189, "field 'landingMarkerText'");
    target.updatesView = finder.castView(view, 2131493189, "field 'landingMarkerText'");
    view = finder.findRequiredView(source, 2131493188, "field 'landingMarker'");
    target.overlayLayout = finder.castView(view, 2131493188, "field 'landingMarker'");
    // Only this id comes from the platform's android.R instead of the app's own resources.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.scrollView = finder.castView(view, android.R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, 2131493266, "field 'toolbar'");
    target.toolbar = finder.castView(view, 2131493266, "field 'toolbar'");
    // This single view becomes followButton and also receives the follow click listener, so both
    // depend on this one lookup.
    view = finder.findRequiredView(source, 2131492999, "field 'followButton' and method 'followStory'");
    target.followButton = view;
    view.setOnClickListener(new FollowInjectClickListener(AltStoryFragment$$ViewInjector.this, target));
    target.scrimView = finder.findRequiredView(source, 2131493259, "field 'blend'");
    // No field keeps this view. Only its click listener holds a reference, and that reference is
    // to the fragment.
    view = finder.findRequiredView(source, 2131493002, "method 'shareStory'");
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
    target.followButton = null;
    target.scrimView = null;
  }
}
