/*
 * Holder for a quote row, view type 5, whose quote text gets tappable links.
 */
package cir.ca.fragments;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class NewsBriefFragment$QuoteViewHolder
  extends NewsBriefFragment$BaseViewHolder
{
  TextView quote;
  TextView quoteDeck;
  TextView who;
  TextView whoNick;
  
  public NewsBriefFragment$QuoteViewHolder(View view)
  {
    super(view);
    
    // Injection must come before setMovementMethod, because quote stays null until ButterKnife
    // assigns it.
    ButterKnife.inject(this, view);
    this.viewType = 5;
    quote.setMovementMethod(LinkMovementMethod.getInstance());
  }
} /* cir.ca.fragments.NewsBriefFragment.QuoteViewHolder */
