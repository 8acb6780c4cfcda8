/*
 * Holds one Matrix as the only transform state. wakeUp resets it to the fitted, centred scale.
 * Gestures change it with post-operations, and settle re-centres or clamps it after each change
 * before applying it to the view. Pinches and double taps go through zoomTo, which keeps the scale
 * between fitScale and MAX_SCALE times fitScale; scrolls translate the matrix directly.
 * onSizeChanged calls wakeUp, so a resize drops any zoom.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that the user can zoom with two fingers or a double tap, and pan while zoomed.
 * The image starts fitted to the view and centred; zoom goes from there up to MAX_SCALE times.
 */
public class ScaleImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array for getValues, so getScale allocates nothing.
     */
    private final float[] values = new float[9];
    /**
     * Stays 1 until wakeUp runs with a drawable and a laid-out size; after that, zoomTo clamps
     * against it.
     */
    private float fitScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ScaleImageView(Context context) {
        super(context);
        setup(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so multiplying it
                // into the current scale builds up the pinch step by step.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in, a double tap goes back to the fitted image; fitted, it zooms in twice.
                if (getScale() > fitScale * 1.01f) {
                    // The 1% margin in the test above keeps float rounding from repeated postScale
                    // calls from counting a fitted image as zoomed in.
                    maxZoomTo((int) e.getX(), (int) e.getY());
                } else {
                    // For example, with fitScale 0.5 this zooms to 1.0 about the tapped point;
                    // zoomTo still applies the clamp.
                    zoomTo(fitScale * 2, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the previous position minus the current one, so negating them
                // moves the image with the finger.
                matrix.postTranslate(-dx, -dy);
                settle();
                return true;
            }
        });
    }

    /** Fits the image that has just been set into the view, centred, at the lowest zoom. */
    public void wakeUp() {
        Drawable d = getDrawable();
        // Returns before layout, when the size is 0, and for drawables with no intrinsic size,
        // such as a colour, whose width is -1. fitScale and the matrix then keep their earlier
        // values.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image. A 1000x500 image in a 500x500 view gets 0.5,
        // giving 500x250, and is then moved down (500 - 250) / 2 = 125 to centre it.
        fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fitScale) / 2, (getHeight() - d.getIntrinsicHeight() * fitScale) / 2);
        setImageMatrix(matrix);
    }

    /** Zooms all the way out, to the fitted image, keeping the view point (x, y) where it is. */
    public void maxZoomTo(int x, int y) {
        zoomTo(fitScale, x, y);
    }

    public float getScale() {
        matrix.getValues(values);
        // MSCALE_X equals the scale because only uniform scales and translations are ever applied
        // to this matrix.
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float x, float y) {
        // For example, with fitScale 0.5 the allowed range is 0.5 to 2, so a pinch that asks for 3
        // stays at 2.
        scale = Math.max(fitScale, Math.min(scale, fitScale * MAX_SCALE));
        // postScale multiplies the current scale, so the step needed is the target divided by the
        // current scale.
        float factor = scale / getScale();
        // Scaling about (x, y) keeps that view point still while the image grows or shrinks around
        // it.
        matrix.postScale(factor, factor, x, y);
        settle();
    }

    /** Keeps the image over the view: centred where it is smaller, edge to edge where larger. */
    private void settle() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // A dimension smaller than the view is centred; a larger one only loses its gap. Example:
        // an image from left 20 to right 1020 in a 500-wide view gets dx = min(0, -20) + max(0,
        // 500 - 1020) = -20, which puts its left edge at 0.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left
                : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top
                : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        wakeUp();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Both detectors receive every event. Returning true keeps the rest of each gesture coming
        // to this view.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
