/*
 * Closes a reshown graphic panel in the news brief list. A tap on panel_close clears and saves the
 * point's isGraphic flag, and then slides the row down from its resting place. Taps on other views
 * do nothing.
 */
package cir.ca.fragments;

import android.animation.ObjectAnimator;
import android.view.View;

import cir.ca.R;
import cir.ca.models.StoryPoint;

class NewsBriefFragment$StoryAdapter$ReshownGraphicCloseClickListener
  implements View.OnClickListener
{

  private StoryPoint point;
  private View rowView;
  
  NewsBriefFragment$StoryAdapter$ReshownGraphicCloseClickListener
  (
    NewsBriefFragment$StoryAdapter adapter,
    StoryPoint point, 
    View rowView)
  {
    this.point = point;
    this.rowView = rowView;
  }
  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.panel_close)
    {
      // The point is saved before the animation, so the stored flag is already updated even though
      // the row is only moved and not removed.
      point.isGraphic = false;
      point.save();
      
      // Starts at 0 and ends at the row's height, e.g. 0 to 300 for a 300-pixel row, unlike the
      // density-based offset in GraphicCloseClickListener.
      ObjectAnimator
        .ofFloat(rowView, "translationY", 0, rowView.getHeight())
        .start();
    }
  }
} /* cir.ca.fragments.NewsBriefFragment.StoryAdapter.ReshownGraphicCloseClickListener */
