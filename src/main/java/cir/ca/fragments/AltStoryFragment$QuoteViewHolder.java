package cir.ca.fragments;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class AltStoryFragment$QuoteViewHolder
  extends AltStoryFragment$BaseViewHolder
{
  TextView quote;
  TextView quoteDeck;
  TextView who;
  TextView whoNick;
  
  public AltStoryFragment$QuoteViewHolder(View view)
  {
    super(view);
    ButterKnife.inject(this, view);
    // Here cardType is set after injection. The quote view must be injected before the next line
    // uses it.
    this.cardType = 5;
    this.quote.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
