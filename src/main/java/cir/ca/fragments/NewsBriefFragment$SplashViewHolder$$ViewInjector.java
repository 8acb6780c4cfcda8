/*
 * Assigns the view references a SplashViewHolder needs for a story card and clears them on reset.
 * These are the image holder and image, section, title, deck, date, attribution and frame, plus
 * the action bar with its follow and share controls, and the update bar.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

public class NewsBriefFragment$SplashViewHolder$$ViewInjector
        <T extends NewsBriefFragment$SplashViewHolder> implements Injector<T>
{
  @Override public void inject
  (
    final Finder finder, 
    final T target, 
    Object source)
  {
    // imgHolder, actionBar, actionFollow, actionShare and updateBar are stored as plain View
    // references with no cast. The other fields are cast to their declared widget types.
    View view;
    view = finder.findRequiredView(source, R.id.img_holder, "field 'img_holder'");
    target.imgHolder = view;
    
    view = finder.findRequiredView(source, R.id.splash_img, "field 'img'");
    target.img = finder.castView(view, R.id.splash_img, "field 'img'");
    
    // point_attribution is also used by the image point injector, but lookups are scoped to
    // source, so each id resolves within that row's own layout.
    view = finder.findRequiredView(source, R.id.point_section, "field 'section'");
    target.section = finder.castView(view, R.id.point_section, "field 'section'");
    
    view = finder.findRequiredView(source, R.id.splash_title, "field 'title'");
    target.title = finder.castView(view, R.id.splash_title, "field 'title'");
    
    view = finder.findRequiredView(source, R.id.point_deck, "field 'deck'");
    target.deck = finder.castView(view, R.id.point_deck, "field 'deck'");
    
    view = finder.findRequiredView(source, R.id.point_date, "field 'date'");
    target.date = finder.castView(view, R.id.point_date, "field 'date'");
    
    view = finder.findRequiredView(source, R.id.point_attribution, "field 'attribution'");
    target.attribution = finder.castView(view, R.id.point_attribution, "field 'attribution'");
    
    view = finder.findRequiredView(source, R.id.point_frame, "field 'frame'");
    target.frame = finder.castView(view, R.id.point_frame, "field 'frame'");
    
    view = finder.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
    target.actionBar = view;
    
    // This follow control is the view that FollowClickListener later searches for its on, off and
    // description children.
    view = finder.findRequiredView(source, R.id.action_follow, "field 'action_follow'");
    target.actionFollow = view;
    
    view = finder.findRequiredView(source, R.id.action_share, "field 'action_share'");
    target.actionShare = view;
    
    view = finder.findRequiredView(source, R.id.update_bar, "field 'update_bar'");
    target.updateBar = view;
    
    view = finder.findRequiredView(source, R.id.deck_holder, "field 'deckHolder'");
    finder.castView(view, R.id.deck_holder, "field 'deckHolder'");
  }

  /**
   * Nulls all twelve stored references, releasing the holder's hold on the card's layout.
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
