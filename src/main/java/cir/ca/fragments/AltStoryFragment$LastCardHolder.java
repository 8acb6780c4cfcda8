package cir.ca.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Holder for the last card. Unlike the other holders, its constructor sets no cardType.
 */
class AltStoryFragment$LastCardHolder
  extends AltStoryFragment$BaseViewHolder
{
  LinearLayout citation;
  CirclePageIndicator indicators;
  ViewPager simPager;
  
  public AltStoryFragment$LastCardHolder(View view)
  {
    super(view);
    ButterKnife.inject(this, view);
  }
}
