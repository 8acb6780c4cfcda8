/*
 * Holder for a plain point row, view type 1, whose title view ButterKnife fills in during
 * construction.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

class NewsBriefFragment$PointViewHolder
  extends NewsBriefFragment$BaseViewHolder
{
  TextView title;

  
  public NewsBriefFragment$PointViewHolder(View itemView)
  {
    super(itemView);
    this.viewType = 1;
    
    ButterKnife.inject(this, itemView);
  }
} /* cir.ca.fragments.NewsBriefFragment.PointViewHolder */
