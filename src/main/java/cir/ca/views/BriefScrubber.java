/*
 * Vertical dot scrubber that shows its points in pages of PAGINATION, mapping a global point index
 * to a page and an in-page slot. setPointCount sizes and centers the column, setSelectedPoint
 * picks the page, slot and how many dots show, and onDraw reads that shared state. Dots before
 * pointProgress use the gray update color, and a plus bitmap below the last dot or a minus bitmap
 * above the first one marks further pages.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cir.ca.R;
import cir.ca.fragments.NewsBriefFragment$Winder;

public class BriefScrubber extends Scrubber{

	/**
	 * prevUpdate starts at -5, below any index, so the first selected point always sets
	 * pointProgress; reset() restores this.
	 */
	int totalPages = 1, prevUpdate = -5;
	int pointProgress = 0, bmMiddle = 0;
	boolean pointFlip = false, showMinus = false;
	int currentPage = 0, visiblePoints = 0;
	boolean showVerFlow = false;
	NewsBriefFragment$Winder SWinder;
	/**
	 * Dots per page; a global point index p sits on page p/20 at slot p%20.
	 */
	public static final int PAGINATION = 20;
	float lockRadius;

	public void setWinder(NewsBriefFragment$Winder mWinder) {
	}

	public BriefScrubber(Context context){
		super(context);
		setupStuff();
	}

	public BriefScrubber(Context context, AttributeSet attrs){
		super(context, attrs);
		setupStuff();
	}

	public BriefScrubber(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		setupStuff();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setupStuff(){
		super.setupStuff();
		updatePaint.setColor(bgGray);

		pointPaint.setColor(Color.parseColor("#63C8C4"));
		overflow = new Paint();
		overflow.setColor(Color.BLUE);
		overflowPlus = BitmapFactory.decodeResource(getResources(), R.drawable.dc_scrubber_plus);
		// Half the plus bitmap's width, used to center both bitmaps on the column's axis and on a
		// dot's row.
		bmMiddle = overflowPlus.getWidth()/2;
		overflowPrev = BitmapFactory.decodeResource(getResources(), R.drawable.dc_scrubber_minus);

		lockRadius = radius;
	}
	Paint overflow;
	Bitmap overflowPlus;
	Bitmap overflowPrev;
	@Override
	public void setSelectedPoint(int point, boolean scroll){
		super.setSelectedPoint(point, scroll);
		// Progress moves only when a point beyond the highest seen arrives; point 7 gives 8 slots
		// in the update color.
		if(point>prevUpdate){
			prevUpdate = point;
			pointProgress = point%PAGINATION + 1;
		}
		// Example: point 45 gives page 2 and slot 5.
		currentPage = point/PAGINATION;
		selectedPoint = point%PAGINATION;
		if(point>=PAGINATION){
			// Dots left from this page on, minus the partial remainder unless this is the last
			// page. With 45 points and point 25: 45-20=25, page 1 is not the last of 3, so
			// 25-5=20; on page 2: 45-40=5.
			visiblePoints = pointCount-(currentPage * PAGINATION);
			if(currentPage!=totalPages-1)visiblePoints = visiblePoints-(pointCount%PAGINATION);
			showVerFlow = false;
			if(currentPage>0){
				showMinus = true;
			}else showMinus = false;
			pointFlip = true;
		}else{
			showVerFlow = true;
			if(currentPage>1)
				showMinus = true;
			else showMinus = false;
			// After a later page was shown, coming back to the first page restores a full page of
			// dots and the progress once.
			if(pointFlip == true){
				visiblePoints = PAGINATION;
				pointProgress = point%PAGINATION + 1;
				pointFlip = false;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas){
		if(selectedPoint<pointCount){
			int w = getWidth()/2;
			// Slots are drawn from size down to 0; when visiblePoints differs from pointCount one
			// extra slot at index visiblePoints is included, where the plus bitmap goes if
			// showVerFlow is set.
			int size = visiblePoints - 1;
			if(pointCount!=visiblePoints) size=visiblePoints;
			if(showMinus) canvas.drawBitmap(overflowPrev, w-bmMiddle, startHeight - spacing-bmMiddle, centerPaint);
			for(int i = size; i>=0; i--){
				// The selected slot wins over the other cases: a highlight circle of radius active
				// under a normal-sized dot.
				if(i==selectedPoint){
					canvas.drawCircle(w, startHeight + spacing*i, active, highlightedBack);
					canvas.drawCircle(w, startHeight + spacing*i, radius, centerPaint);
				}
				else if(visiblePoints==i&&showVerFlow){
					canvas.drawBitmap(overflowPlus, w-bmMiddle, startHeight + spacing*i -bmMiddle, centerPaint);
				}else if(i < pointProgress){
					canvas.drawCircle(w, startHeight + spacing*i,  radius, updatePaint);
				}else{
					canvas.drawCircle(w, startHeight + spacing*i,  radius, pointPaint);
				}
			}
		}
	}

	//Consumes all touch events
	@Override
	public boolean onTouchEvent(MotionEvent event){

		return true;
	}	

	@Override 
	public void setPointCount(int count){
		super.setPointCount(count);
		visiblePoints = count;
		currentPage = 0;
		// 30 points give 30/20+1 = 2 pages.
		totalPages = (count/PAGINATION) + 1;
		// Beyond one page the visible count drops the partial remainder: 30 points leave 20
		// visible and turn the plus marker on.
		if(visiblePoints > PAGINATION){
			visiblePoints = visiblePoints - currentPage * PAGINATION - visiblePoints%PAGINATION;
			showVerFlow = true;
		}
		// Centers the column vertically: with height 800, 20 visible and spacing 30, startHeight
		// is 400-300=100 and endHeight 700.
		startHeight = (getHeight()/2) - (visiblePoints/2)*spacing;
		endHeight = startHeight + spacing*visiblePoints;
		invalidate();
	}

	@Override
	public void setSelectedPoint(int point){
		super.setSelectedPoint(point);
		// Only maps to the in-page slot; page, visible count and progress keep their values.
		selectedPoint = point%PAGINATION;
	}

	public void setSWinder(NewsBriefFragment$Winder mWinder) {
		SWinder = mWinder;
	}

	public void reset(){
		// The next selected point will set progress again, since every index exceeds -5.
		prevUpdate = -5;
		pointProgress = 0;
	}


}
