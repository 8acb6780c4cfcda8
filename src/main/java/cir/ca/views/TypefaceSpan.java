/*
 * Span that measures and draws its text in a typeface loaded through FontManager from the fonts/
 * asset folder, with subpixel positioning turned on.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import cir.ca.services.FontManager;

public class TypefaceSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> sTypefaceCache;

    private Typeface mTypeface;

    /**
     * Load the {@link Typeface} and apply to a {@link android.text.Spannable}.
     */
    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = FontManager.loadTypeface(context, "fonts/" + typefaceName);
        sTypefaceCache = new LruCache<String, Typeface>(12);
    }

    /**
     * Measuring and drawing set the same typeface and flag, so line widths computed during layout
     * match the text as it is drawn.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
