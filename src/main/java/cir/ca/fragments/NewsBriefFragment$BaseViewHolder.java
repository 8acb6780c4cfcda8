package cir.ca.fragments;

import android.content.Context;
import android.view.View;

import cir.ca.R;

class NewsBriefFragment$BaseViewHolder {
   String imageUrl;
   public View itemView;
   /**
    * 0 for the base holder; EventViewHolder sets 3.
    */
   public int viewType = 0;

   public NewsBriefFragment$BaseViewHolder(View view) {
      this.itemView = view;
      view.findViewById(R.id.image);
      view.findViewById(R.id.date);
      view.findViewById(R.id.headline);
      // The tag lets the holder be recovered from its view with getTag.
      view.setTag(this);
   }

   public void bind(Context context, boolean tablet) {
   }
}
