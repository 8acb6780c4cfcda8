/*
 * Holds the plain point card's single title view; cardType is set before ButterKnife.inject binds
 * the title.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class AltStoryFragment$PointViewHolder
  extends AltStoryFragment$BaseViewHolder
{
  TextView title;
  
  public AltStoryFragment$PointViewHolder(View view)
  {
    super(view);
    // Card type 1 marks the plain point card.
    this.cardType = 1;
    ButterKnife.inject(this, view);
  }
}
