/*
 * Extends ImageView so that each of its three constructors calls setupBlur, which builds a Paint
 * with a translucent dark colour and an inner blur mask. onDraw only calls the ImageView drawing,
 * so the view looks like a plain ImageView.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlurImageView extends ImageView {
    /**
     * Created once per view by setupBlur; stays null until a constructor has run.
     */
    private Paint paint;

    public BlurImageView(Context context) {
        super(context);
        setupBlur();
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBlur();
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBlur();
    }

    /**
     * The blur radius is 25 pixels, and INNER blurs only inside the edge of whatever shape the
     * paint draws.
     */
    private void setupBlur() {
        paint = new Paint();
        // Choose the blur color
        paint.setColor(Color.parseColor("#AA000000"));
        // Apply an inner blur mask
        paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.INNER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
