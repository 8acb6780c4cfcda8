/*
 * Starts a login when the keyboard's Done action fires on the password field. Returning false
 * leaves the event unconsumed, so the editor's default handling still runs.
 */
package cir.ca;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorDoneListener implements TextView.OnEditorActionListener {
    private LoginActivity activity;

    EditorDoneListener(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin();
        }
        return false;
    }
}
