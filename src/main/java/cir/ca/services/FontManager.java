/*
 * Loads typefaces from the app's assets by path and keeps up to 12 in a shared LRU cache, so
 * repeated requests for one path reuse the same Typeface object.
 */
package cir.ca.services;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public class FontManager {
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    public static Typeface loadTypeface(Context context, String path) {
        Typeface t = typefaceCache.get(path);

        if (t == null) {
            t = Typeface.createFromAsset(context.getAssets(), path);
            typefaceCache.put(path, t);
        }

        return t;
    }
}
