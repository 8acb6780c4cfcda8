package cir.ca.fragments;

import butterknife.ButterKnife;

/**
 * Binds the quote text, deck and speaker name and nickname after the base holder's views. reset
 * clears the same four.
 */
public class AltStoryFragment$QuoteViewHolder$$ViewInjector<T extends AltStoryFragment$QuoteViewHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    target.quote = finder.castView(finder.findRequiredView(source, 2131493230, "field 'quote'"), 2131493230, "field 'quote'");
    target.quoteDeck = finder.castView(finder.findRequiredView(source, 2131493233, "field 'quoteDeck'"), 2131493233, "field 'quoteDeck'");
    target.who = finder.castView(finder.findRequiredView(source, 2131493231, "field 'who'"), 2131493231, "field 'who'");
    target.whoNick = finder.castView(finder.findRequiredView(source, 2131493232, "field 'whoNick'"), 2131493232, "field 'whoNick'");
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
