/*
 * Starts Google sign-in on click unless the client is already connecting. Setting signInRequested
 * first lets onConnected and onConnectionFailed carry the flow on.
 */
package cir.ca;

import android.view.View;

class GoogleSignInClickListener implements View.OnClickListener {
    private LoginActivity activity;

    GoogleSignInClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        if (!activity.googleApiClient.isConnecting()) {
            activity.signInRequested = true;
            activity.resolveGoogleConnection();
        }
    }
}
