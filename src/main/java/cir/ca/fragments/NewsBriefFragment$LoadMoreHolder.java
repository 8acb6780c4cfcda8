/*
 * Holder for the load-more row, tagged with view type 22, that keeps a direct reference to its
 * label text view.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

import cir.ca.R;

class NewsBriefFragment$LoadMoreHolder
  extends NewsBriefFragment$BaseViewHolder
{
  public final TextView label;
  
  public NewsBriefFragment$LoadMoreHolder(View view)
  {
    super(view);
    this.viewType = 22;
    this.label = ((TextView)view.findViewById(R.id.load_more_label));
  }
} /* cir.ca.fragments.NewsBriefFragment.LoadMoreHolder */
