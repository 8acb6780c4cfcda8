package cir.ca.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

/**
 * Binds the event card's text and image views by id; the strings name the target fields.
 */
public class NewsBriefFragment$EventViewHolder$$ViewInjector<T extends NewsBriefFragment$EventViewHolder> implements Injector<T> {
   @Override
   public void inject(Finder finder, T target, Object source) {
      target.eventDeck = (TextView)finder.findRequiredView(finder.findRequiredView(source, R.id.deck, "field 'eventDeck'"), R.id.deck, "field 'eventDeck'");
      target.eventLocation = (TextView)finder.findRequiredView(finder.findRequiredView(source, R.id.location, "field 'eventLocation'"), R.id.location, "field 'eventLocation'");
      target.eventDate = (TextView)finder.findRequiredView(finder.findRequiredView(source, R.id.event_date, "field 'eventDate'"), R.id.event_date, "field 'eventDate'");
      target.eventName = (TextView)finder.findRequiredView(finder.findRequiredView(source, R.id.event_name, "field 'eventName'"), R.id.event_name, "field 'eventName'");
      target.img = (ImageView)finder.findRequiredView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
      // event_holder is looked up but stored in no field, so reset has nothing to clear for it.
      finder.findRequiredView(source, R.id.event_holder, "field 'event_holder'");
   }

   @Override
   public void reset(T target) {
      // Clears every field set in inject, so the holder keeps no views.
      target.eventDeck = null;
      target.eventLocation = null;
      target.eventDate = null;
      target.eventName = null;
      target.img = null;
   }
}
