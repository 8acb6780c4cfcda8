/*
 * Reacts to Facebook session state changes. An opened session triggers an asynchronous request for
 * the current user, which FacebookMeCallback handles. A closed session has its token information
 * cleared, and the Facebook button fades back to full opacity.
 */
package cir.ca;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback {
    final LoginActivity activity;

    FacebookSessionCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            Request.executeMeRequestAsync(session, new FacebookMeCallback(this, session));
        } else if (session.isClosed()) {
            session.closeAndClearTokenInformation();
            activity.fbButton.animate().alpha(1.0F).start();
        }
    }
}
