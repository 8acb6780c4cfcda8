/*
 * Binds only the point card's title after the base holder's views, and clears it in reset after
 * the base reset.
 */
package cir.ca.fragments;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$PointViewHolder$$ViewInjector<T extends AltStoryFragment$PointViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    target.title = finder.castView(finder.findRequiredView(source, R.id.point_title, "field 'title'"), R.id.point_title, "field 'title'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.title = null;
  }
}
