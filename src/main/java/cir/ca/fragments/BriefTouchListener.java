package cir.ca.fragments;

import android.view.MotionEvent;
import android.view.View;

class BriefTouchListener implements View.OnTouchListener {
    BriefTouchListener(NewsBriefFragment fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
