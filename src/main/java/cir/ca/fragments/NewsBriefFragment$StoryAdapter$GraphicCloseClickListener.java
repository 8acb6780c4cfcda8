/*
 * Closes a graphic panel in the news brief list. A tap on panel_close clears the point's isGraphic
 * flag, saves the point and slides the row off downward. The adapter argument is taken but not
 * stored.
 */
package cir.ca.fragments;

import android.animation.ObjectAnimator;
import android.view.View;

import cir.ca.R;
import cir.ca.models.StoryPoint;

class NewsBriefFragment$StoryAdapter$GraphicCloseClickListener
  implements View.OnClickListener
{
  private StoryPoint point;
  private View rowView;
  
  NewsBriefFragment$StoryAdapter$GraphicCloseClickListener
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
    // Only clicks on panel_close have any effect.
    if (v.getId() == R.id.panel_close)
    {
      // The flag is cleared and saved before the slide starts. Because only one value is given,
      // the animator starts from the row's current translationY.
      point.isGraphic = false;
      point.save();

      // Moves the row down by 500 density units plus its height; density 2 and height 300 give
      // 1300.
      ObjectAnimator
        .ofFloat(rowView, "translationY", 500*NewsBriefFragment.density + rowView.getHeight())
        .start();
    }
  }
} /* cir.ca.fragments.NewsBriefFragment.StoryAdapter.GraphicCloseClickListener */
