package cir.ca.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class AltStoryFragment$EventViewHolder extends AltStoryFragment$BaseViewHolder
{
  TextView eventDate;
  TextView eventDeck;
  TextView eventLocation;
  TextView eventName;
  ImageView image;
  
  public AltStoryFragment$EventViewHolder(View view)
  {
    super(view);
    // Card type 3 marks the event card. The other holders use 1, 2, 4 and 5.
    this.cardType = 3;
    ButterKnife.inject(this, view);
  }
}
