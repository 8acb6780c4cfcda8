/*
 * Holds the splash card's views, marked as card type 4, bound by ButterKnife in the constructor.
 * isExpanded starts false and graphic starts null, and neither is set here.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class AltStoryFragment$SplashViewHolder
  extends AltStoryFragment$BaseViewHolder
{
  public View updateBar;
  public View bar;
  TextView attribution;
  TextView date;
  TextView deck;
  View deckHold;
  View follow;
  ImageView graphic = null;
  View share;
  public boolean isExpanded = false;
  TextView title;
  View top;
  View frame;
  TextView section;
  
  public AltStoryFragment$SplashViewHolder(View view)
  {
    super(view);
    // Card type 4 marks the splash card.
    this.cardType = 4;
    ButterKnife.inject(this, view);
  }
}
