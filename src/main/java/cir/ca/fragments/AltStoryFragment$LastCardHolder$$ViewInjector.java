package cir.ca.fragments;

import butterknife.ButterKnife;

/**
 * Binds the last card's citation list, pager and page indicator after the base holder's views.
 */
public class AltStoryFragment$LastCardHolder$$ViewInjector<T extends AltStoryFragment$LastCardHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // 'related' is looked up, but its result is kept in no field, so reset has nothing to clear
    // for it.
    finder.castView(finder.findRequiredView(source, 2131492960, "field 'related'"), 2131492960, "field 'related'");
    target.citation = finder.castView(finder.findRequiredView(source, 2131493185, "field 'cit'"), 2131493185, "field 'cit'");
    target.simPager = finder.castView(finder.findRequiredView(source, 2131493182, "field 'simPager'"), 2131493182, "field 'simPager'");
    target.indicators = finder.castView(finder.findRequiredView(source, 2131493183, "field 'indicators'"), 2131493183, "field 'indicators'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.citation = null;
    target.simPager = null;
    target.indicators = null;
  }
}
