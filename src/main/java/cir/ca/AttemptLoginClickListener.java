/*
 * Passes a click to the activity's attemptLogin, which ignores it while a login task is already
 * running.
 */
package cir.ca;

import android.view.View;

class AttemptLoginClickListener implements View.OnClickListener {
    private LoginActivity activity;

    AttemptLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
