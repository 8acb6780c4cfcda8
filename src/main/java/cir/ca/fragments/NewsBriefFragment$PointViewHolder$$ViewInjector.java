/*
 * Binds the single title view of a PointViewHolder from the point_title id and nulls it on reset;
 * a layout lacking that id makes injection throw.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

public class NewsBriefFragment$PointViewHolder$$ViewInjector
        <T extends NewsBriefFragment$PointViewHolder> implements Injector<T>
{
  @Override public void inject
  (
    final Finder finder, 
    final T target, 
    Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.point_title, "field 'title'");
    target.title = finder.castView(view, R.id.point_title, "field 'title'");
  }

  @Override public void reset(T target)
  {
    target.title = null;
  }
}
