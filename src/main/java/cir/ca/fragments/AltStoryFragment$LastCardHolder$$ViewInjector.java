/*
 * Binds the last card's citation list, sim pager and its page indicators after the base bindings,
 * and nulls those three fields in reset after the base reset.
 */
package cir.ca.fragments;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$LastCardHolder$$ViewInjector<T extends AltStoryFragment$LastCardHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // The related view is looked up and cast but not kept, so inject still throws if it is missing
    // or of the wrong type. reset has nothing to clear for it.
    finder.castView(finder.findRequiredView(source, R.id.related, "field 'related'"), R.id.related, "field 'related'");
    target.citation = finder.castView(finder.findRequiredView(source, R.id.citation_list, "field 'cit'"), R.id.citation_list, "field 'cit'");
    target.simPager = finder.castView(finder.findRequiredView(source, R.id.sim_pager, "field 'simPager'"), R.id.sim_pager, "field 'simPager'");
    target.indicators = finder.castView(finder.findRequiredView(source, R.id.sim_indicators, "field 'indicators'"), R.id.sim_indicators, "field 'indicators'");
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
