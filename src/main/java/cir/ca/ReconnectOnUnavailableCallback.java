/*
 * Reconnects the Google client once revoking access after an unreachable server completes. The
 * result is ignored, and connect fires the usual connection callbacks.
 */
package cir.ca;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

class ReconnectOnUnavailableCallback implements ResultCallback {
    private LoginActivity.LoginGoogleTask task;

    ReconnectOnUnavailableCallback(LoginActivity.LoginGoogleTask task) {
        this.task = task;
    }

    /** {@inheritDoc} */
    @Override
    public final void onResult(Result result) {
        this.task.activity.googleApiClient.connect();
    }
}
