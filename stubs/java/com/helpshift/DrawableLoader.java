// A small stand-in for the help-desk SDK's internals, written for this app: the footer logo and
// the full-screen state the help-desk screens hand on to each other.
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

public final class DrawableLoader {

    private DrawableLoader() {
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The app's drawable of that name, or null when there is none. */
    public static Drawable loadDrawable(Context context, String name) {
        int id = name == null ? 0 : ResLookup.getIdentifier(context, "drawable", name);
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
