/*
 * View holder for an image point row. It binds its views through the generated injector and makes
 * the attribution text's links tappable. After the base binding, it loads imageUrl into the image
 * view.
 */
package cir.ca.fragments;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

class NewsBriefFragment$ImagePointViewHolder
  extends NewsBriefFragment$BaseViewHolder
{
  ImageView img;
  TextView title;
  TextView attribution;
  ViewStub graphicStub;

  View graphicView;
  
  public NewsBriefFragment$ImagePointViewHolder(View itemView)
  {
    super(itemView);
    // Sets the type code kept in the base holder: plain point holders use 1, this one 2.
    this.viewType = 2;
    ButterKnife.inject(this, itemView);
    
    // Without LinkMovementMethod, links in the attribution text would show but not respond to
    // taps.
    attribution.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public final void bind(Context ctx, boolean tablet)
  {
    super.bind(ctx, tablet);
    
    // With no image URL the image view is left as it was; otherwise Picasso loads without its
    // memory cache and without a fade-in.
    if (imageUrl != null)
    {
      Picasso
        .with(ctx)
        .load(imageUrl)
        .noFade()
        .skipMemoryCache()
        .into(img);
    }
  }

  
} /* cir.ca.fragments.NewsBriefFragment.ImagePointViewHolder */
