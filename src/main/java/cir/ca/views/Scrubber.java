/*
 * Draws a vertical column of dots, one per point, centred in the view, and lets a vertical drag
 * pick a point through the winder. setPointCount fixes the column's top and bottom from the
 * current height. setSelectedPoint and setActive choose which dot is drawn enlarged and how large,
 * while the previously selected dot is drawn at a complementary size. setUpdates colours the first
 * dots red. Touches are handled only once a winder is set and the selected index lies inside the
 * point range.
 */
package cir.ca.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import cir.ca.R;
import cir.ca.fragments.AltStoryFragment$Winder;

public class Scrubber extends View {
	protected Paint pointPaint;
	protected Paint centerPaint;
	protected float radius;
	protected int pointCount = 0;
	/**
	 * -1 means nothing is selected, and onDraw then draws no dots at all.
	 */
	protected int selectedPoint = -1;
	int bgGray;
	float density;
	Paint prevPaint;
	float active;
	/**
	 * Radius of the previously selected dot, kept equal to radius * 3 - active.
	 */
	float prevActive;
	int prevSelected = -1;
	/**
	 * Dots with an index below this count are drawn with the red paints.
	 */
	int updates = 0;
	Paint updatePaint;
	Paint updatePaintSelected;
	/**
	 * Y centre of dot 0; dot i sits at startHeight + spacing * i.
	 */
	public int startHeight = 0;
	int endHeight = 0;
	float yPos = 0;
	int currentItem = -1;
	public float tooBigOffset = 0;
	boolean tooBig;
	int spacing;
	Paint highlightedBack;
	RectF bigRect;

	private Paint highlight;

	private AltStoryFragment$Winder mWinder;

	public Scrubber(Context context) {
		super(context);
		setupStuff();
	}

	public Scrubber(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupStuff();
	}

	public Scrubber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupStuff();
	}

	public int getSelectedPoint() {
		return selectedPoint;
	}

	/**
	 * Remembers the old selection so onDraw can draw it at prevActive while the new one grows.
	 */
	public void setSelectedPoint(int mSelectedPoint) {

		prevSelected = selectedPoint;
		this.selectedPoint = mSelectedPoint;
		tooBig = false;
		invalidate();

	}

	public int getPointCount() {
		return pointCount;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
		// getHeight() is read now, so the view must already be laid out. Example at density 2
		// (radius 6, spacing 38), height 400 and 5 points: start is 200 - 2 * 38 = 124 and end is
		// 314, giving dots at 124, 162, 200, 238 and 276.
		startHeight = (getHeight() / 2) - ((pointCount / 2) * spacing);
		endHeight = startHeight + (spacing * pointCount);
		invalidate();
	}

	public void setUpdates(int mUpdates) {
		updates = mUpdates;
	}

	public float getRadius() {
		return radius;
	}

	public void setActive(float active) {
		this.active = active;
		// As active grows from radius to 2 * radius, prevActive shrinks from 2 * radius to radius.
		// With radius 6 and active 9, both dots are drawn at 9.
		prevActive = radius * 3 - active;
		invalidate();
	}

	protected void setupStuff() {

		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		density = metrics.density;

		pointPaint = new Paint();
		bgGray = getContext().getResources().getColor(R.color.cir_grey);
		pointPaint.setColor(bgGray);
		pointPaint.setAlpha((int) (255 * .40));
		pointPaint.setAntiAlias(true);

		prevPaint = new Paint();
		prevPaint.setColor(bgGray);
		prevPaint.setAlpha((int) (255 * .40));
		prevPaint.setAntiAlias(true);

		updatePaint = new Paint();
		updatePaint
				.setColor(getContext().getResources().getColor(R.color.red));
		updatePaint.setAlpha((int) (255 * .40));
		updatePaint.setAntiAlias(true);

		updatePaintSelected = new Paint();
		updatePaintSelected.setColor(getContext().getResources().getColor(
				R.color.red));
		updatePaintSelected.setAlpha((int) (255 * .60));
		updatePaintSelected.setAntiAlias(true);

		radius = 3 * density;
		active = (radius * 2);
		// Centre-to-centre distance: two radii plus 13 dp of gap, truncated to whole pixels.
		spacing = (int) (radius * 2 + (13 * density));

		highlightedBack = new Paint();
		highlightedBack.setAntiAlias(true);
		highlightedBack.setColor(getContext().getResources().getColor(
				R.color.cir_grey_trans));
		highlightedBack.setAlpha((int) (255 * .60));

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setAlpha((int) (255 * .60));
		centerPaint.setColor(getContext().getResources().getColor(
				android.R.color.white));

		bigRect = new RectF();

		tooBig = false;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (selectedPoint < pointCount && selectedPoint >= 0) {
			int centerX = (getWidth() / 2);
			for (int i = pointCount - 1; i >= 0; i--) {

				// The selected dot gets a large disc (red if it is an update, grey otherwise) with
				// a white dot of normal radius on top.
				if (i == selectedPoint) {
					if (i < updates) {
						canvas.drawCircle(centerX,
								startHeight + (spacing * i), active,
								updatePaintSelected);
					} else {
						canvas.drawCircle(centerX,
								startHeight + (spacing * i), active,
								highlightedBack);
					}
					canvas.drawCircle(centerX, startHeight + (spacing * i),
							radius, centerPaint);

				} else {
					if (i == prevSelected) {
						if (i < updates) {
							canvas.drawCircle(centerX, startHeight
									+ (spacing * i), prevActive, updatePaint);
						} else {
							canvas.drawCircle(centerX, startHeight
									+ (spacing * i), prevActive, prevPaint);
						}
					} else {
						if (i < updates) {
							canvas.drawCircle(centerX,
									startHeight + (spacing * i), radius,
									updatePaint);
						} else {
							canvas.drawCircle(centerX,
									startHeight + (spacing * i), radius,
									pointPaint);
						}
					}
				}
			}
		}

	}

	/**
	 * Interpolates each ARGB channel separately. For fraction 0.5 from 0xFF000000 to 0xFFFFFFFF,
	 * alpha stays 255 and each colour channel becomes (int) (0.5 * 255) = 127, giving 0xFF7F7F7F.
	 * Alpha uses an unsigned shift so a full alpha byte does not turn negative.
	 */
	public int evaluate(float fraction, int startValue, int endValue) {
		int startA = (startValue >>> 24);
		int startR = (startValue >> 16) & 0xff;
		int startG = (startValue >> 8) & 0xff;
		int startB = startValue & 0xff;

		int endA = (endValue >>> 24);
		int endR = (endValue >> 16) & 0xff;
		int endG = (endValue >> 8) & 0xff;
		int endB = endValue & 0xff;

		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB))));
	}

	public void setSelectedPoint(int selectedPoint, boolean animate) {
		prevSelected = this.selectedPoint;
		this.selectedPoint = selectedPoint;
	}

	public void setWinder(AltStoryFragment$Winder winder) {
		mWinder = winder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean retVal = false;

		if (mWinder != null && selectedPoint >= 0 && selectedPoint < pointCount) {

			float yPoint = event.getY();
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// accept touches slightly above and below the row of points
				if (yPoint > startHeight - 20 && yPoint < endHeight + 20) {
					yPos = yPoint;
					// Stores the touch start and the winder's position at touch down.
					currentItem = mWinder.position;
					retVal = true;
				} else {
					retVal = super.onTouchEvent(event);
				}
			} else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
				// The divisor equals spacing, and the result is 1-based. With start 124 and
				// spacing 38, y = 170 gives (int) (46 / 38) + 1 = 2. Truncation toward zero means
				// y = 80 gives -1 + 1 = 0, which the next check rejects.
				int message = (int) ((event.getY() - startHeight) / ((endHeight - startHeight) / pointCount)) + 1;
				if (message > 0 ) {
					if(mWinder.hasPoint(message)){
						mWinder.selectPoint(message);
				}
					invalidate();
				}
				retVal = true;

				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} else {
				retVal = super.onTouchEvent(event);
			}
		} else {
			retVal = super.onTouchEvent(event);
		}

		

		return retVal;

	}

}
