package cir.ca.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Binds the last card's citation list, pager and page indicator after the base holder's views.
 */
public class AltStoryFragment$LastCardHolder$$ViewInjector<T extends AltStoryFragment$LastCardHolder>
  extends AltStoryFragment$BaseViewHolder$$ViewInjector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source)
  {
    super.inject(finder, target, source);
    // 'related' is looked up, but its result is kept in no field, so reset has nothing to clear
    // for it.
    finder.castView((View)finder.findRequiredView(source, 2131492960, "field 'related'"), 2131492960, "field 'related'");
    target.citation = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, 2131493185, "field 'cit'"), 2131493185, "field 'cit'"));
    target.simPager = ((ViewPager)finder.castView((View)finder.findRequiredView(source, 2131493182, "field 'simPager'"), 2131493182, "field 'simPager'"));
    target.indicators = ((CirclePageIndicator)finder.castView((View)finder.findRequiredView(source, 2131493183, "field 'indicators'"), 2131493183, "field 'indicators'"));
  }
  
  @Override
  public void reset(T target)
  {
    super.reset(target);
    target.citation = null;
    target.simPager = null;
    target.indicators = null;
  }
}
