package cir.ca.fragments;

import android.view.ViewStub;

import butterknife.ButterKnife;

/**
 * Binds the image point card's views after the base holder's. 'title' uses the same id as the
 * point card, and 'attribution' the same as the splash card.
 */
public class AltStoryFragment$ImagePointViewHolder$$ViewInjector<T extends AltStoryFragment$ImagePointViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    target.image = finder.castView(finder.findRequiredView(source, 2131493175, "field 'img'"), 2131493175, "field 'img'");
    target.title = finder.castView(finder.findRequiredView(source, 2131493177, "field 'title'"), 2131493177, "field 'title'");
    target.attribution = finder.castView(finder.findRequiredView(source, 2131492976, "field 'attribution'"), 2131492976, "field 'attribution'");
    // Held as a ViewStub. Nothing here inflates it.
    target.graphicStub = finder.castView(finder.findRequiredView(source, 2131493176, "field 'graphicStub'"), 2131493176, "field 'graphicStub'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.image = null;
    target.title = null;
    target.attribution = null;
    target.graphicStub = null;
  }
}
