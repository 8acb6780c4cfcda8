/*
 * ListView that routes touches through a GestureDetector and replaces fast vertical flings with a
 * snap to a row boundary. An upward fling moves to the row after the top visible one, or scrolls
 * within a row taller than the list; a downward fling re-aligns the top visible row. prevItem
 * carries state between flings, and vertical overscroll is capped to a density-scaled limit.
 */
package cir.ca.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import cir.ca.utils.CompatibilityUtils;

@SuppressLint("NewApi")
public class CustomListView extends ListView implements GestureDetector.OnGestureListener{
	private Context mContext;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	/**
	 * Scaled by screen density in initBounceListView: at density 2 a fling must exceed 800 px/s to
	 * be taken over.
	 */
	private static final int MIN_FLING_VELOCITY = 400; // dips

	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips

	/**
	 * Zero dips, so overScrollBy allows no vertical overscroll on any screen.
	 */
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 0;
	private int  mFlingDistance;
	private int mMaxYOverscrollDistance;

	private GestureDetector gd;

	/**
	 * Position an up-fling last moved from, or -1 after a down-fling; lets a tall row be scrolled
	 * within once before the next fling moves past it.
	 */
	private int prevItem = -1;
	private static final float VELOCITY = 1500;
	/**
	 * Fraction of the first row's height passed as the offset to scrollToPositionFromTop; a 400 px
	 * row gives 58.
	 */
	private static final float ANIM_TIME = 0.145F;

	public CustomListView(Context context) {
		super(context);
		mContext = context;
		initBounceListView();
		gd = new GestureDetector(context, this);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceListView();
		gd = new GestureDetector(context, this);
	}
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initBounceListView();
		gd = new GestureDetector(context, this);
	}

	private void initBounceListView() {
		//get the density of the screen and do some maths with it on the max overscroll distance
		//variable so that you get similar behaviors no matter what the screen size

		final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		final float density = metrics.density;
		final ViewConfiguration configuration = ViewConfiguration.get(mContext);
		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
		mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
		
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY,
			int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Swaps in the scaled limit for whatever maxOverScrollY ListView computes.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The detector sees every event first; because onDown, onScroll and onSingleTapUp return
		// false, mostly a taken-over fling makes it report handled, and then ListView does not get
		// that event, so its own fling does not start.
		return gd.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int pos;
		// Negative velocity is a fling upward, toward later rows.
		if (velocityY < 0) {
			if (velocityY < -mMinimumVelocity) {

				pos = getFirstVisiblePosition();
				int post = getFirstVisiblePosition()+1;

				int curH = 0, totHe = 0;
				// Child 0 is the top visible row; rows must be ViewGroups for this cast.
				ViewGroup item = ((ViewGroup) getChildAt(0));
				if(item == null)return false;
				// Its bottom edge is how much of it is still on screen.
				curH = Math.abs(item.getBottom());
				totHe = item.getHeight();
				int toG = (int)((float)totHe*ANIM_TIME);

				// A row taller than the list may be scrolled within on the first fling over it.
				// Example: height 2000, list 1000, curH 800 gives gone 440 and remaining 1640 >
				// 680, so jump to the next row; curH 1800 gives gone 990 and remaining 1190 <
				// 1530, so scroll 990 px in 350 ms.
				if(prevItem != pos && totHe > getHeight()){

					int gone = (int)((float)curH*0.55F);
					int remaining = (totHe-curH) + gone;
					if(remaining > (curH * 0.85F)){
						CompatibilityUtils.scrollToPositionFromTop(this, post, 175);
					}else smoothScrollBy(gone, 350);
				}else  CompatibilityUtils.scrollToPositionFromTop(this, post, toG);
				// Recorded so the next up-fling on the same row goes straight to the next one.
				prevItem = pos;

				return true;
			}
		}else if(velocityY > 0){
			if (velocityY > mMinimumVelocity) {
				// A downward fling re-aligns the top visible row with the same offset rule and
				// clears prevItem.
				ViewGroup item = ((ViewGroup) getChildAt(0));
				if(item == null)return false;
				int toG = (int)((float)item.getHeight()*ANIM_TIME);

				pos = getFirstVisiblePosition();
				CompatibilityUtils.scrollToPositionFromTop(this, pos, toG);

				prevItem = -1;
				return true;
			}
		}
		// Slow flings and zero velocity return false and are left to ListView.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
