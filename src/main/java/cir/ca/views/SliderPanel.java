/*
 * Sliding pane layout that does not take a horizontal drag while a nested view under the touch can
 * still scroll that way. A ViewPager counts when it has a page left in that direction.
 */
package cir.ca.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SliderPanel extends SlidingPaneLayout {

	public SliderPanel(Context context) {
		super(context);
	}

	public SliderPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SliderPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A negative direction needs a page before the current one, and a positive direction needs one
	 * after it. Direction 0 always returns true.
	 */
	boolean canViewPagerScrollHorizontally(ViewPager view, int direction) {
		return (direction >= 0 || view.getCurrentItem() > 0)
				&& (direction <= 0 || view.getAdapter().getCount() - 1 > view
						.getCurrentItem());
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return super.canScrollHorizontally(direction);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			final int scrollX = v.getScrollX();
			final int scrollY = v.getScrollY();
			final int count = group.getChildCount();
			// Count backwards - let topmost views consume scroll distance
			// first.
			for (int i = count - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				if (x + scrollX >= child.getLeft()
						&& x + scrollX < child.getRight()
						&& y + scrollY >= child.getTop()
						&& y + scrollY < child.getBottom()
						&& canScroll(child, true, dx, x + scrollX
								- child.getLeft(), y + scrollY - child.getTop())) {
					return true;
				}
			}
		}

		boolean result;

		// The root view is only checked when checkV is true. dx is negated because a drag to the
		// right scrolls content toward the left.
		result = checkV && (ViewCompat.canScrollHorizontally(v, -dx)
				|| (v instanceof ViewPager && canViewPagerScrollHorizontally((ViewPager) v, -dx)));
		return result;
	}

}
