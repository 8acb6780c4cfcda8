package cir.ca.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

class NewsBriefFragment$EventViewHolder extends NewsBriefFragment$BaseViewHolder {
   TextView eventDeck;
   TextView eventLocation;
   TextView eventDate;
   TextView eventName;
   ImageView img;

   public NewsBriefFragment$EventViewHolder(View view) {
      super(view);
      // Type 3 marks event cards and is set after the base constructor has tagged the view.
      this.viewType = 3;
      ButterKnife.inject(this, view);
   }

   @Override
   public final void bind(Context context, boolean tablet) {
      super.bind(context, tablet);
      // Loads imageUrl into img after the base bind, which does nothing.
      Picasso.with(context).load(this.imageUrl).noFade().skipMemoryCache().into(this.img);
   }
}
