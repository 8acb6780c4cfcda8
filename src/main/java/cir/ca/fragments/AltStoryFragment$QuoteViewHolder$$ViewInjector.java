/*
 * Binds the quote card's quote, deck, who and whoNick views after the base bindings; reset nulls
 * them after the base reset, so the holder must be injected again before use.
 */
package cir.ca.fragments;

import butterknife.ButterKnife;

import cir.ca.R;

public class AltStoryFragment$QuoteViewHolder$$ViewInjector<T extends AltStoryFragment$QuoteViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // The holder sets a link movement method on quote right after inject, so this binding must
    // succeed before that call.
    target.quote = finder.castView(finder.findRequiredView(source, R.id.quote, "field 'quote'"), R.id.quote, "field 'quote'");
    target.quoteDeck = finder.castView(finder.findRequiredView(source, R.id.quote_deck, "field 'quoteDeck'"), R.id.quote_deck, "field 'quoteDeck'");
    target.who = finder.castView(finder.findRequiredView(source, R.id.who, "field 'who'"), R.id.who, "field 'who'");
    target.whoNick = finder.castView(finder.findRequiredView(source, R.id.who_nickname, "field 'whoNick'"), R.id.who_nickname, "field 'whoNick'");
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.quote = null;
    target.quoteDeck = null;
    target.who = null;
    target.whoNick = null;
  }
}
