/*
 * Closes a point's graphic panel: on a tap of the close button it marks the StoryPoint as no
 * longer a graphic, saves it, and slides the given view downward.
 */
package cir.ca.fragments;

import android.animation.ObjectAnimator;
import android.view.View;

import cir.ca.R;
import cir.ca.models.StoryPoint;

class AltStoryFragment$StoryAdapter$GraphicCloseListener
  implements View.OnClickListener
{
  private StoryPoint point;
  private View view;
  
  AltStoryFragment$StoryAdapter$GraphicCloseListener(AltStoryFragment$StoryAdapter adapter, StoryPoint point, View view)
  {
    this.point = point;
    this.view = view;
  }
  
  @Override
  public void onClick(View clicked)
  {
    // Only clicks on the R.id.panel_close view clear the graphic flag and save it.
    if (clicked.getId() == R.id.panel_close)
    {
      this.point.isGraphic = false;
      // The flag is saved before the slide starts, so it persists even if the animation is cut
      // short.
      this.point.save();
      // Slides from the current offset down by the view's height plus 500 scaled by density. For
      // example, 300 px at density 2 gives 1300 px.
      ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "translationY", new float[] { this.view.getHeight() + 500.0F * AltStoryFragment.screenDensity });
      animator.start();
    }
  }
}
