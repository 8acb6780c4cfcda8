/*
 * ImageView that draws two white outlines over its image along its full bounds: a rounded
 * rectangle whose corner radius comes from the rigo_focus_size dimension with a stroke half that
 * wide, and a plain rectangle with a 3 px stroke. Constructors read the radius before setup builds
 * the paints, and onSizeChanged keeps both rectangles matched to the view's size.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cir.ca.R;

public class FocusableImageView extends ImageView{

	Paint mPaint, squarePaint;
	int radius = 0;
	RectF rect, squareRect;
	public FocusableImageView(Context context) {
		super(context);
		radius = context.getResources().getDimensionPixelSize(R.dimen.rigo_focus_size);
		setup();
	}

	public FocusableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		radius = context.getResources().getDimensionPixelSize(R.dimen.rigo_focus_size);
		setup();
	}

	public FocusableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = context.getResources().getDimensionPixelSize(R.dimen.rigo_focus_size);
		setup();
	}

	private void setup(){
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		// Half of radius, which every constructor reads before this runs.
		mPaint.setStrokeWidth(radius/2);
		mPaint.setStyle(Paint.Style.STROKE);

		squarePaint = new Paint();
		squarePaint.setColor(Color.WHITE);
		squarePaint.setAntiAlias(true);
		squarePaint.setStrokeWidth(3f);
		squarePaint.setStyle(Paint.Style.STROKE);

		rect = new RectF();
		// Placeholder bounds; onSizeChanged replaces both once the view has a size.
		rect.set(50,50,100,100);

		squareRect = new RectF();
		squareRect.set(50,50,100,100);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Strokes are centered on the edge, so half of each stroke falls outside the view and is
		// clipped.
		rect.set(0, 0, w, h);
		squareRect.set(0, 0, w, h );
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		// The image is drawn first so both outlines sit on top of it.
		super.onDraw(canvas);

		// A radius of 20 px gives 20 px corners with a 10 px stroke.
		canvas.drawRoundRect(rect, radius, radius, mPaint);
		canvas.drawRect(squareRect, squarePaint);

	}
}
