/*
 * Binds an event card holder's views from the given source once the base holder's views are bound,
 * and clears them again in reset. The holder's fields are only usable after inject; after reset
 * they stay null until the next inject.
 */
package cir.ca.fragments;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$EventViewHolder$$ViewInjector<T extends AltStoryFragment$EventViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // findRequiredView throws if the layout lacks the id, and castView throws if the view is not
    // of the field's type; the quoted text names the field in that error.
    target.eventDeck = finder.castView(finder.findRequiredView(source, R.id.deck, "field 'eventDeck'"), R.id.deck, "field 'eventDeck'");
    target.eventLocation = finder.castView(finder.findRequiredView(source, R.id.location, "field 'eventLocation'"), R.id.location, "field 'eventLocation'");
    target.eventDate = finder.castView(finder.findRequiredView(source, R.id.event_date, "field 'eventDate'"), R.id.event_date, "field 'eventDate'");
    target.eventName = finder.castView(finder.findRequiredView(source, R.id.event_name, "field 'eventName'"), R.id.event_name, "field 'eventName'");
    target.image = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
    // Not stored, but the lookup still makes inject throw when event_holder is missing.
    finder.findRequiredView(source, R.id.event_holder, "field 'event_holder'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.eventDeck = null;
    target.eventLocation = null;
    target.eventDate = null;
    target.eventName = null;
    target.image = null;
  }
}
