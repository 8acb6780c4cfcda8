/*
 * Tracks which story point is selected in the fragment's content container and drives scrolling
 * between points. selectPoint jumps to an index, moveToPoint steps forward or back, and
 * scrollToPoint chooses from a scroll position. Each selection passes through updateSelection,
 * which recomputes top, bottom, offset and the fragment's pastHalf flag. The scrubber is then
 * given the child index minus one. pastHalf, pointEndReached and furthestPoint are shared with the
 * fragment.
 */
package cir.ca.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cir.ca.R;
import cir.ca.analytics.Tracker;
import cir.ca.views.Scrubber;

/**
 * Handles scrolling through the story points and keeps the scrubber in sync with the selected point
 *
 */
public class AltStoryFragment$Winder
{
  /**
   * A point taller than one viewport plus the small padding counts as tall (pastHalf) and is
   * scrolled through in steps.
   */
  private float threshold;
  private int pointCount;
  private View currentView;
  private int offset;
  private boolean started;
  private final ViewGroup container;
  /**
   * Index of the selected child in the container; child 0 reaches the scrubber as -1, meaning no
   * point is selected.
   */
  public int position;
  private int padding;
  private AltStoryFragment fragment;
  public int top;
  private final ScrollView scrollView;
  private final Scrubber scrubber;
  public int bottom;
  private int previousPosition;

  public  AltStoryFragment$Winder( AltStoryFragment fragment, ScrollView scrollView, Scrubber scrubber, AltStoryFragment$StoryAdapter adapter, ViewGroup container)
  {
    this.position = -1;
    this.offset = 0;
    this.padding = 0;
    this.started = false;
    this.previousPosition = -1;
    this.fragment = fragment;
    this.scrollView = scrollView;
    this.scrubber = scrubber;
    this.container = container;
    this.scrubber.setWinder(this);
    // used for sizing
    this.padding = fragment.getResources().getDimensionPixelSize(R.dimen.padding_small);

    this.threshold = (fragment.viewportHeight + padding);
    if (adapter.points != null)
    {
      this.pointCount = adapter.pointCount;
      this.scrubber.setPointCount(pointCount);
      this.scrubber.setUpdates(adapter.updateCount);
    }
    fragment.adapter = adapter;
    // update starting positions
    this.currentView = this.container.getChildAt(0);
    this.top = 0;
    this.bottom = fragment.viewportHeight;
    this.position = 0;
    this.previousPosition = 0;
    // These are set unconditionally, so the scrubber receives them even when the guarded block
    // above was skipped and pointCount is still zero.
    this.scrubber.setPointCount(pointCount);
    this.scrubber.setUpdates(fragment.adapter.updateCount);
    this.scrubber.setSelectedPoint(-1, false);
    this.scrubber.setVisibility(View.INVISIBLE);
  }

  public final boolean hasPoint(int index)
  {
    return container != null && container.getChildAt(index) != null;
  }

  /**
   * Used to initiate scrolling of point,
   * advancing to the next point when the position lies below the current one
   */
  public final void scrollToPoint(int y)
  {
    fragment.pointEndReached = false;
    // Below the current point's bottom means advance. Otherwise the view settles back onto the
    // current point, unless it is a tall point being scrolled within its own range.
    if (y > bottom)
      moveToPoint(true, true);
    else if (!fragment.pastHalf)
      scrollView.smoothScrollTo(0, top - offset);
    else if ((fragment.pastHalf) && (y < top))
      scrollView.smoothScrollTo(0, top - offset);
  }

  /**
   * Selects point, does not scroll, used to select in a static position
   */
  public final void selectPoint(int point)
  {
    if (this.fragment.contentContainer == null || pointCount <= 0)
      return;
    // Ignores negatives, indexes above pointCount + 1, and the point already selected.
    if (point < 0 || point == position || point > pointCount + 1)
      return;

    previousPosition = position;
    this.position = point;

    View view = this.fragment.contentContainer.getChildAt(this.position);
    if (view == null)
      return;

    this.currentView = view;

    updateSelection();
    this.scrubber.setSelectedPoint(this.position - 1, fragment.pastHalf);
    this.scrubber.invalidate();
    // scrollToView runs on the new view only when the previous selection was a real point, index 1
    // to pointCount.
    if ((this.previousPosition > 0) && (this.previousPosition <= this.pointCount))
      scrollToView(view);
    this.fragment.scrollView.setScrollY(this.top - this.offset);
    view.setTranslationY(0.0F);
    this.fragment.animateScrubber();
  }

  public final void moveToPoint(boolean forward, boolean smooth)
  {
    if (pointCount == 0)
      return;

    if (forward)
    {
      // tall point not yet scrolled to its end: scroll inside it first
      if (fragment.pastHalf & smooth && !fragment.pointEndReached)
      {
        // Example: scrollY 2000, viewport 1000, bottom 3400 and padding 8 give a difference of 400
        // and a scroll to 2416. Setting pointEndReached makes the next forward call advance to the
        // next point.
        int yScroll = scrollView.getScrollY();
        int actualBottom = yScroll + this.fragment.viewportHeight;
        int difference = bottom - actualBottom;
        int extraPadding = padding << 1;
        int scrollBy = difference + extraPadding;
        scrollView.smoothScrollTo(0, yScroll + scrollBy);
        fragment.pointEndReached = true;
      }
      else
      {
        fragment.pointEndReached = false;

        this.previousPosition = position;
        this.position += 1;
        scrollToView(this.currentView);
        // When no child exists at the new index, position still advances but currentView and the
        // selection stay on the old child.
        View nextView = this.fragment.contentContainer.getChildAt(this.position);
        if (nextView == null)
        {

        }
        else
        {
          this.currentView = nextView;
          updateSelection();

          this.scrubber.setSelectedPoint(this.position - 1, fragment.pastHalf);
          this.fragment.animateScrubber();
          nextView.setTranslationY(0.0F);
          this.fragment.schedulePeekTimer();
          if (smooth)
          {
            fragment.scrollView.smoothScrollTo(0, nextView.getTop() - offset);
            // furthestPoint only grows and is capped at pointCount; each increase updates the
            // tracker's share count and bumps its wire count.
            if (fragment.furthestPoint < position && fragment.furthestPoint < pointCount)
            {
              fragment.furthestPoint = position;
              Tracker.shareCount = fragment.furthestPoint;
              Tracker.finalWireCount += 1;
            }
          }
          else if (this.previousPosition != this.position)
          {
            fragment.animateScrubber();
          }
        }
      }
    }
    else
    {
      // On the last point, scrolled more than 15% of its height past its top, a backward move
      // first returns to that top without changing position. For example, top 5000 and height 2000
      // need scrollY above 5300.
      if (this.position >= this.pointCount && this.scrollView.getScrollY() > this.top + this.currentView.getHeight() * 0.15F)
      {
        this.scrollView.smoothScrollTo(0, this.top);
      }
      else
      {
        if (this.position == 0)
        {
          this.scrollView.smoothScrollTo(0, 0);
        }
        else if ((this.fragment.pastHalf & smooth) && (this.fragment.pointEndReached))
        {
          this.scrollView.smoothScrollTo(0, this.top);
          this.fragment.pointEndReached = false;
        }
        else
        {
          position = (position - 1);
          if (this.position < 0)
            this.position = 0;

          View previousView = this.container.getChildAt(this.position);
          if (previousView == null)
          {

          }
          else {
            this.currentView = previousView;
            updateSelection();

            if (smooth)
            {
              previousView = this.container.getChildAt(this.position);
              this.currentView = previousView;
              updateSelection();

              this.fragment.pastHalf = (previousView.getHeight() > this.threshold);

              this.scrubber.setSelectedPoint(this.position - 1, fragment.pastHalf);
              this.fragment.schedulePeekTimer();

              this.scrollView.smoothScrollTo(0, previousView.getTop() - offset);
              int i = this.position + 1;
              this.fragment.animateScrubber();

              scrollToView(this.fragment.contentContainer.getChildAt(i));
            }
            else
            {
              this.scrubber.setSelectedPoint(this.position - 1, fragment.pastHalf);
              // The first non-smooth backward move skips the peek timer and only marks the winder
              // started.
              if (started)
                this.fragment.schedulePeekTimer();
              else
                this.started = true;
              if (this.previousPosition != this.position)
              {
                int i = this.position + 1;
                scrollToView(this.fragment.contentContainer.getChildAt(i));
              }
            }
          }
        }
      }
    }
  }

  /**
   * Handles visual updates of current selected view
   */
  private void updateSelection()
  {
    if (currentView == null)
      return;

    fragment.pastHalf = (currentView.getHeight() > threshold);
    top = currentView.getTop() - padding;
    bottom = currentView.getBottom() - padding;

    int height = bottom - top;
    // Example: topOffset 100, padding 8, viewport 1000 and a child spanning 508 to 908 give top
    // 500, height 400 and offset 100 - 8 + 500 - 200 = 392. A point at least a viewport tall uses
    // topOffset alone.
    if (height >= fragment.viewportHeight)
       offset = fragment.topOffset;
    else
       offset = fragment.topOffset - padding + fragment.viewportHeight / 2 - height / 2;
  }

  /**
   * Scrolls inner scrollview by passed view
   */
  private void scrollToView(View view)
  {
    if (view != null)
    fragment.smoothScrollViewTo(view);
  }
}
