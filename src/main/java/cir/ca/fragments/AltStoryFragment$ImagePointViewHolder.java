/*
 * Holds the image point card, marked as card type 2, whose views ButterKnife binds and whose
 * attribution text gets clickable links.
 */
package cir.ca.fragments;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

class AltStoryFragment$ImagePointViewHolder
  extends AltStoryFragment$BaseViewHolder
{
  TextView attribution;
  View container;
  ViewStub graphicStub;
  ImageView image;
  TextView title;
  
  public AltStoryFragment$ImagePointViewHolder(View view)
  {
    super(view);
    this.cardType = 2;
    ButterKnife.inject(this, view);
    // Needs the injected attribution view, so it must follow inject.
    this.attribution.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
