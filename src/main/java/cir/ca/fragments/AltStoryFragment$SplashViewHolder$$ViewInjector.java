package cir.ca.fragments;

import butterknife.ButterKnife;

public class AltStoryFragment$SplashViewHolder$$ViewInjector<T extends AltStoryFragment$SplashViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // bar, update_bar, deck_hold, frame, follow and share are held as plain Views, so they are
    // taken straight from the lookup, without castView.
    target.bar = finder.findRequiredView(source, 2131493289, "field 'bar'");
    target.updateBar = finder.findRequiredView(source, 2131493026, "field 'update_bar'");
    target.section = finder.castView(finder.findRequiredView(source, 2131492979, "field 'section'"), 2131492979, "field 'section'");
    target.deckHold = finder.findRequiredView(source, 2131493265, "field 'deck_hold'");
    target.title = finder.castView(finder.findRequiredView(source, 2131492929, "field 'title'"), 2131492929, "field 'title'");
    target.deck = finder.castView(finder.findRequiredView(source, 2131493017, "field 'deck'"), 2131493017, "field 'deck'");
    target.date = finder.castView(finder.findRequiredView(source, 2131492980, "field 'date'"), 2131492980, "field 'date'");
    // 'marker' is looked up differently from the others, and its result is kept in no field.
    finder.castView(finder.findOptionalView(source, 2131493189, null), 2131493189, "field 'marker'");
    target.attribution = finder.castView(finder.findRequiredView(source, 2131492976, "field 'attribution'"), 2131492976, "field 'attribution'");
    target.frame = finder.findRequiredView(source, 2131493019, "field 'frame'");
    // 'top' is looked up but not assigned, so the holder's top field is left unset by inject.
    finder.findRequiredView(source, 2131492910, "field 'top'");
    target.follow = finder.findRequiredView(source, 2131492999, "field 'follow'");
    target.share = finder.findRequiredView(source, 2131493002, "field 'share'");
  }
  
  @Override
  public void reset(T target)
  {
    // Clears every field inject assigned. graphic, top and isExpanded are left as they are.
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
