package cir.ca.fragments;

import butterknife.ButterKnife;

/**
 * Binds the event card's views onto its holder. The type parameter lets any subclass of the holder
 * reuse this binding.
 */
public class AltStoryFragment$EventViewHolder$$ViewInjector<T extends AltStoryFragment$EventViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    // The base holder's views are bound first, and these fields are added on top of them.
    super.inject(finder, target, source);
    target.eventDeck = finder.castView(finder.findRequiredView(source, 2131493099, "field 'eventDeck'"), 2131493099, "field 'eventDeck'");
    target.eventLocation = finder.castView(finder.findRequiredView(source, 2131493097, "field 'eventLocation'"), 2131493097, "field 'eventLocation'");
    target.eventDate = finder.castView(finder.findRequiredView(source, 2131493098, "field 'eventDate'"), 2131493098, "field 'eventDate'");
    target.eventName = finder.castView(finder.findRequiredView(source, 2131493096, "field 'eventName'"), 2131493096, "field 'eventName'");
    target.image = finder.castView(finder.findRequiredView(source, 2131493094, "field 'img'"), 2131493094, "field 'img'");
    // The 'event_holder' lookup is run, but its result is kept in no field.
    finder.findRequiredView(source, 2131493095, "field 'event_holder'");
  }
  
  @Override
  public void reset(T target)
  {
    // Clears exactly the fields inject assigns, after the base class clears its own.
    super.reset(target);
    target.eventDeck = null;
    target.eventLocation = null;
    target.eventDate = null;
    target.eventName = null;
    target.image = null;
  }
}
