/*
 * Reconnects the Google client once revoking access after a server error completes, whatever the
 * result, so a fresh sign-in can follow.
 */
package cir.ca;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class ReconnectOnErrorCallback implements ResultCallback {
    private LoginActivity.LoginGoogleTask task;

    ReconnectOnErrorCallback(LoginActivity.LoginGoogleTask task) {
        this.task = task;
    }

    /** {@inheritDoc} */
    @Override
    public final void onResult(Result result) {
        task.activity.googleApiClient.connect();
    }
}
