/*
 * Binds the image point card's picture, title, attribution and graphic stub on top of the base
 * holder's bindings; reset calls the base reset and then nulls these four fields.
 */
package cir.ca.fragments;

import android.view.ViewStub;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$ImagePointViewHolder$$ViewInjector<T extends AltStoryFragment$ImagePointViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // The base inject runs first, so the shared views are bound before this holder's own.
    super.inject(finder, target, source);
    target.image = finder.castView(finder.findRequiredView(source, R.id.point_img, "field 'img'"), R.id.point_img, "field 'img'");
    target.title = finder.castView(finder.findRequiredView(source, R.id.point_title, "field 'title'"), R.id.point_title, "field 'title'");
    target.attribution = finder.castView(finder.findRequiredView(source, R.id.attribution, "field 'attribution'"), R.id.attribution, "field 'attribution'");
    target.graphicStub = finder.castView(finder.findRequiredView(source, R.id.graphic_stub, "field 'graphicStub'"), R.id.graphic_stub, "field 'graphicStub'");
  }
  
  @Override
  public void reset(T target)
  {
    // The base reset also runs first, so clearing follows the same order as inject.
    super.reset(target);
    target.image = null;
    target.title = null;
    target.attribution = null;
    target.graphicStub = null;
  }
}
