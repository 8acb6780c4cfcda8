/*
 * Draws a white filled circle in the centre of the view, with radius one third of its width. A red
 * shadow, blurred by 5 and shifted 3.5 down, is drawn beneath it.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {

	private Paint mButtonPaint;

	public ShadowView(Context context) {
		super(context);
		setup();
	}

	public ShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public ShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public void setup() {
		mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mButtonPaint.setColor(Color.WHITE);
		mButtonPaint.setStyle(Paint.Style.FILL);
		// The shadow layer takes blur radius, x offset, y offset and shadow colour.
		mButtonPaint.setShadowLayer(5, 0, 3.5f, Color.argb(255, 255, 0, 0));

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,
				(float) (getWidth() / 3.0), mButtonPaint);
	}
}
