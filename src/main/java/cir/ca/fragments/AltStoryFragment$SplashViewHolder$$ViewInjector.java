/*
 * Binds the splash card's views after the base bindings. Text views go through castView, plain
 * views come straight from the lookup, and one marker view is optional. reset nulls the eleven
 * stored fields after the base reset; the views that are only checked have nothing to clear.
 */
package cir.ca.fragments;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$SplashViewHolder$$ViewInjector<T extends AltStoryFragment$SplashViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // bar, update_bar, deck_hold, frame, follow and share are held as plain Views, so they are
    // taken straight from the lookup, without castView.
    target.bar = finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.updateBar = finder.findRequiredView(source, R.id.update_bar, "field 'update_bar'");
    target.section = finder.castView(finder.findRequiredView(source, R.id.category, "field 'section'"), R.id.category, "field 'section'");
    target.deckHold = finder.findRequiredView(source, R.id.deck_check_holder, "field 'deck_hold'");
    target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.deck = finder.castView(finder.findRequiredView(source, R.id.deck_check, "field 'deck'"), R.id.deck_check, "field 'deck'");
    target.date = finder.castView(finder.findRequiredView(source, R.id.date, "field 'date'"), R.id.date, "field 'date'");
    // findOptionalView returns null instead of throwing when landing_marker_text is absent, so
    // layouts with and without the marker both inject. The null description is never used, because
    // a missing optional view raises no error.
    finder.castView(finder.findOptionalView(source, R.id.landing_marker_text, null), R.id.landing_marker_text, "field 'marker'");
    target.attribution = finder.castView(finder.findRequiredView(source, R.id.attribution, "field 'attribution'"), R.id.attribution, "field 'attribution'");
    target.frame = finder.findRequiredView(source, R.id.frame, "field 'frame'");
    // top must exist or inject throws, but the result is not stored, so the holder's top field
    // stays null.
    finder.findRequiredView(source, R.id.top, "field 'top'");
    target.follow = finder.findRequiredView(source, R.id.follow_button, "field 'follow'");
    target.share = finder.findRequiredView(source, R.id.share_button, "field 'share'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.bar = null;
    target.updateBar = null;
    target.section = null;
    target.deckHold = null;
    target.title = null;
    target.deck = null;
    target.date = null;
    target.attribution = null;
    target.frame = null;
    target.follow = null;
    target.share = null;
  }
}
