/*
 * Fits images served at a fixed reference width into views of another width. computeImageOffset
 * scales the image and shifts it vertically through an image matrix. centerImage is the same call
 * with integer inputs and the offset discarded. sizeImage and fitImageTo640 only set the view's
 * bounds, so the view resizes to the image's aspect ratio.
 */
package cir.ca.utils;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Places images served at a fixed reference width in views of another width.
 */
public class ImageUtils {

    /**
     * Scales an image refWidth pixels wide to viewWidth and moves it so that its focus line focusY
     * (in image pixels) is at the middle of a view viewHeight tall, but its top never lower than
     * max. Returns the vertical offset used, negative when the image is moved up.
     */
    public static float computeImageOffset(ImageView view, float focusY, float viewWidth, float viewHeight, float refWidth, float max) {
        // Example: an image 640 wide in a view 320 wide gives scale 0.5. With focusY 400 and a
        // view 300 tall, the offset is 150 - 200 = -50, so the image moves up 50 px. With max 0,
        // focusY 100 would give 100, which is capped at 0.
        float scale = viewWidth / refWidth;
        float offset = Math.min(max, viewHeight / 2 - focusY * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The translation is applied after scaling, so the offset is in view pixels and is not
        // scaled again.
        matrix.postTranslate(0, offset);
        // The view uses the image matrix only with the MATRIX scale type; it must be set for the
        // matrix below to take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
        return offset;
    }

    public static void centerImage(ImageView view, int focusY, int viewWidth, int viewHeight, float refWidth, float max) {
        computeImageOffset(view, focusY, viewWidth, viewHeight, refWidth, max);
    }

    /**
     * Lets the view take the proportions of the image it gets, across its width, up to maxHeight.
     * The image is served refWidth pixels wide; its own size gives the proportions.
     */
    public static void sizeImage(ImageView view, int width, int maxHeight, int refWidth) {
        // adjustViewBounds lets the view change its size to keep the drawable's aspect ratio,
        // within the maximum width and height set next.
        view.setAdjustViewBounds(true);
        view.setMaxWidth(width);
        view.setMaxHeight(maxHeight);
    }

    public static void fitImageTo640(ImageView view, int width, int maxHeight, int refWidth) {
        sizeImage(view, width, maxHeight, refWidth);
    }
}
