/*
 * Hides an API-level difference in ListView scrolling. From Honeycomb on, the list animates to the
 * position; on older versions setSelectionFromTop jumps there at once and duration is ignored.
 */
package cir.ca.utils;

import android.os.Build;
import android.widget.ListView;

public class CompatibilityUtils {

    /**
     * Scrolls so that the item at position sits at the top of the list, animated over duration ms
     * where the platform can animate it.
     */
    public static void scrollToPositionFromTop(ListView list, int position, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            list.smoothScrollToPositionFromTop(position, 0, duration);
        } else {
            list.setSelectionFromTop(position, 0);
        }
    }
}
