/*
 * Forwards taps on the visible Twitter image to the TwitterLoginButton built in code, which starts
 * the Twitter SDK login.
 */
package cir.ca;

import android.view.View;

class TwitterProxyClickListener implements View.OnClickListener {
    private LoginActivity activity;

    TwitterProxyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        activity.twitterButton.performClick();
    }
}
