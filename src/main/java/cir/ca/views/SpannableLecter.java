/*
 * Builds text spans for styling and keeps them in one shared cache of 8 entries, created on first
 * use. Keys are strings with a suffix per span type, so the same colour serves a foreground and a
 * background span without clashing. After eviction, a later call returns a new span object, so
 * callers cannot rely on getting the same instance back.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.util.LruCache;

/** Custom Spannables */
public class SpannableLecter {

	private static LruCache<String, CharacterStyle> cache;

	/**
	 * Padded label strings for story states.
	 */
	public static final Object BREAKING = " Breaking   ";
	public static final Object DEVELOPING = " Developing   ";
	public static final Object HAPPENING = " Happening   ";

	public static CharacterStyle getFGSpan(int color) {

		if (cache == null) {
			cache = new LruCache<String, CharacterStyle>(8);
		}
		// The key is the decimal colour followed by the suffix; for example, -65536 becomes
		// "-65536fg".
		ForegroundColorSpan fgSpan = (ForegroundColorSpan) cache.get(color
				+ "fg");
		if (fgSpan == null) {
			fgSpan = new ForegroundColorSpan(color);

			cache.put("" + color + "fg", fgSpan);
		}
		return fgSpan;
	}

	public static BackgroundColorSpan getBGSpan(int color) {

		if (cache == null) {
			cache = new LruCache<String, CharacterStyle>(8);
		}
		BackgroundColorSpan bgSpan = (BackgroundColorSpan) cache.get(color
				+ "bg");
		if (bgSpan == null) {
			bgSpan = new BackgroundColorSpan(color);

			cache.put("" + color + "bg", bgSpan);
		}
		return bgSpan;
	}

	public static Object getTextAppearanceSpan() {

		if (cache == null) {
			cache = new LruCache<String, CharacterStyle>(8);
		}
		TextAppearanceSpan tappSpan = (TextAppearanceSpan) cache.get("4ta");
		if (tappSpan == null) {
			// No family, normal style, text size 35 and no colour lists; this fixed combination is
			// cached under a single key.
			tappSpan = new TextAppearanceSpan(null, Typeface.NORMAL, 35, null,
					null);

			cache.put("4ta", tappSpan);
		}
		return tappSpan;
	}

	public static Object getTypefaceSpan(Context context, String typefaceName) {

		if (cache == null) {
			cache = new LruCache<String, CharacterStyle>(8);
		}
		// Keyed by the name's hash code, so two names with the same hash share an entry.
		TypefaceSpan tfSpan = (TypefaceSpan) cache.get(typefaceName.hashCode()
				+ "tf");
		if (tfSpan == null) {
			tfSpan = new TypefaceSpan(context, typefaceName);

			cache.put(typefaceName.hashCode() + "tf", tfSpan);
		}
		return tfSpan;
	}

	/**
	 * Swaps each URL span for a URLSpanNoUnderline over the same range, keeping the URL. Spans of
	 * other types are left untouched.
	 */
	public static void removeUnderlines(Spannable p_Text) {
		URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

		for (URLSpan span : spans) {
			int start = p_Text.getSpanStart(span);
			int end = p_Text.getSpanEnd(span);
			p_Text.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			p_Text.setSpan(span, start, end, 0);
		}
	}
}
