/*
 * Fills the four text views of a QuoteViewHolder from the quote, quote_deck, who and who_nickname
 * ids, and nulls them on reset.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

public class NewsBriefFragment$QuoteViewHolder$$ViewInjector
        <T extends NewsBriefFragment$QuoteViewHolder> implements Injector<T>
{
  /**
   * Lookups run in field order and stop at the first missing id, because findRequiredView throws
   * rather than returning null.
   */
  @Override public void inject
  (
    final Finder finder, 
    final T target, 
    Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.quote, "field 'quote'");
    target.quote = finder.castView(view, R.id.quote, "field 'quote'");
    
    view = finder.findRequiredView(source, R.id.quote_deck, "field 'quoteDeck'");
    target.quoteDeck = finder.castView(view, R.id.quote_deck, "field 'quoteDeck'");
    
    view = finder.findRequiredView(source, R.id.who, "field 'who'");
    target.who = finder.castView(view, R.id.who, "field 'who'");
    
    view = finder.findRequiredView(source, R.id.who_nickname, "field 'whoNick'");
    target.whoNick = finder.castView(view, R.id.who_nickname, "field 'whoNick'");
  }

  /**
   * After reset the holder's text fields are null, so they must be injected again before the
   * holder is used.
   */
  @Override public void reset(T target)
  {
    target.quote = null;
    target.quoteDeck = null;
    target.who = null;
    target.whoNick = null;
  }
}
