/*
 * Gives the done button a pressed look by tinting its background while a finger is down.
 * ACTION_DOWN applies a LightingColorFilter; lifting, cancelling, or dragging outside the view's
 * visible bounds clears it. Every branch returns false, so the touch still reaches the click
 * listener.
 */
package cir.ca;

import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class PressHighlightListener implements View.OnTouchListener {
    PressHighlightListener(LoginActivity activity) {
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            highlight(view, 0xDDDDDD);
            return false;
        } else if (action != MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                highlight(view, null);
                return false;
            }
            return false;
        } else {
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            // A move that stays inside keeps the tint. The first move outside clears it, and
            // moving back in does not restore it.
            if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                return false;
            }
            highlight(view, null);
            return false;
        }
    }

    private static void highlight(View view, Integer color) {
        if (color == null) {
            view.getBackground().clearColorFilter();
        } else {
            LightingColorFilter lightingColorFilter = new LightingColorFilter(color, 0);
            view.getBackground().setColorFilter(lightingColorFilter);
        }
        // Invalidating makes the drawable redraw with the new filter.
        view.getBackground().invalidateSelf();
    }
}
