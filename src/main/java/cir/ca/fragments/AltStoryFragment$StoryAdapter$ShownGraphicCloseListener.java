/*
 * Hides a shown graphic panel when its close button is tapped. The story point's isGraphic flag is
 * cleared and saved, and then the panel slides down by its own height. Clicks from any other view
 * are ignored, and the adapter argument is not kept.
 */
package cir.ca.fragments;

import android.animation.ObjectAnimator;
import android.view.View;

import cir.ca.R;
import cir.ca.models.StoryPoint;

class AltStoryFragment$StoryAdapter$ShownGraphicCloseListener
  implements View.OnClickListener
{
  private StoryPoint point;
  /**
   * The view that is animated, which need not be the view that was clicked.
   */
  private View view;
  
  AltStoryFragment$StoryAdapter$ShownGraphicCloseListener(AltStoryFragment$StoryAdapter adapter, StoryPoint point, View view)
  {
    this.point = point;
    this.view = view;
  }
  
  @Override
  public void onClick(View clicked)
  {
    if (clicked.getId() == R.id.panel_close)
    {
      this.point.isGraphic = false;
      this.point.save();
      // Starts at 0 and ends at exactly the view's height, e.g. 0 to 300 px, with no density term.
      ObjectAnimator animator = ObjectAnimator.ofFloat(this.view, "translationY", new float[] { 0.0F, this.view.getHeight() });
      animator.start();
    }
  }
}
