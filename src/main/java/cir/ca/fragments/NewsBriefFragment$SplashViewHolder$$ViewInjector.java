package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

import cir.ca.R;

public class NewsBriefFragment$SplashViewHolder$$ViewInjector
        <T extends NewsBriefFragment$SplashViewHolder> implements ButterKnife$Injector<T>
{
  @Override public void inject
  (
    final ButterKnife$Finder finder, 
    final T target, 
    Object source)
  {
    View view;
    // imgHolder, actionBar, actionFollow, actionShare and updateBar are stored as plain Views,
    // without the second typed lookup the other fields get.
    view = finder.a(source, R.id.img_holder, "field 'img_holder'");
    target.imgHolder = view;
    
    view = finder.a(source, R.id.splash_img, "field 'img'");
    target.img = ButterKnife$Finder.a(view, R.id.splash_img, "field 'img'");
    
    view = finder.a(source, R.id.point_section, "field 'section'");
    target.section = ButterKnife$Finder.a(view, R.id.point_section, "field 'section'");
    
    view = finder.a(source, R.id.splash_title, "field 'title'");
    target.title = ButterKnife$Finder.a(view, R.id.splash_title, "field 'title'");
    
    view = finder.a(source, R.id.point_deck, "field 'deck'");
    target.deck = ButterKnife$Finder.a(view, R.id.point_deck, "field 'deck'");
    
    view = finder.a(source, R.id.point_date, "field 'date'");
    target.date = ButterKnife$Finder.a(view, R.id.point_date, "field 'date'");
    
    view = finder.a(source, R.id.point_attribution, "field 'attribution'");
    target.attribution = ButterKnife$Finder.a(view, R.id.point_attribution, "field 'attribution'");
    
    view = finder.a(source, R.id.point_frame, "field 'frame'");
    target.frame = ButterKnife$Finder.a(view, R.id.point_frame, "field 'frame'");
    
    view = finder.a(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = view;
    
    // FollowClickListener reads this field back through the holder, so it must be assigned before
    // any follow click.
    view = finder.a(source, R.id.action_follow, "field 'action_follow'");
    target.actionFollow = view;
    
    view = finder.a(source, R.id.action_share, "field 'action_share'");
    target.actionShare = view;
    
    view = finder.a(source, R.id.update_bar, "field 'update_bar'");
    target.updateBar = view;
    
    // The deck_holder view is looked up, but the result goes to no field, so reset has nothing to
    // clear for it.
    view = finder.a(source, R.id.deck_holder, "field 'deckHolder'");
    ButterKnife$Finder.a(view, R.id.deck_holder, "field 'deckHolder'");
  }

  /**
   * Must null every field inject assigns; twelve here, matching the twelve stored above.
   */
  @Override public void reset(T target)
  {
    target.imgHolder = null;
    target.img = null;
    target.section = null;
    target.title = null;
    target.deck = null;
    target.date = null;
    target.attribution = null;
    target.frame = null;
    target.actionBar = null;
    target.actionFollow = null;
    target.actionShare = null;
    target.updateBar = null;
  }
}
