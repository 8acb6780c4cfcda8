/*
 * Looks up the four layout views an ImagePointViewHolder uses and assigns them to its fields, then
 * clears them again on reset.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

public class NewsBriefFragment$ImagePointViewHolder$$ViewInjector
        <T extends NewsBriefFragment$ImagePointViewHolder> implements Injector<T>
{
  /**
   * Each view is found by id within source and cast to its field's type. findRequiredView throws,
   * naming the quoted field, when an id is absent, so every one of these ids must exist in the
   * inflated layout.
   */
  @Override public void inject
  (
    final Finder finder, 
    final T target, 
    Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.point_img, "field 'img'");
    target.img = finder.castView(view, R.id.point_img, "field 'img'");
    
    view = finder.findRequiredView(source, R.id.point_title, "field 'title'");
    target.title = finder.castView(view, R.id.point_title, "field 'title'");
    
    view = finder.findRequiredView(source, R.id.point_attribution, "field 'attribution'");
    target.attribution = finder.castView(view, R.id.point_attribution, "field 'attribution'");
    
    view = finder.findRequiredView(source, R.id.graphic_stub, "field 'graphicStub'");
    target.graphicStub = finder.castView(view, R.id.graphic_stub, "field 'graphicStub'");
  }
  
  /**
   * Nulls the same four fields so the holder stops referencing the row's views.
   */
  @Override public void reset(T target)
  {
    target.img = null;
    target.title = null;
    target.attribution = null;
    target.graphicStub = null;
  }
}
