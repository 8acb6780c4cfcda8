// Stand-in for the Facebook SDK 3.x Session: Facebook sign-in can't be had here, so opening a
// session for read signs in at once as the stand-in account (see Request) with a fresh access
// token, and tells the callback on the main thread, as the SDK does after its login screen.
// Only the members the app calls.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        // Only stores the session, where the SDK's setActiveSession also broadcasts the change.
        activeSession = session;
    }

    /**
     * No state check here: an open or closed session opens again with a new token, where the SDK
     * refuses to reopen.
     */
    public void openForRead(OpenRequest request) {
        state = SessionState.OPENED;
        accessToken = "fb-" + UUID.randomUUID();
        final StatusCallback callback = request.callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * No callback hears of the close here, unlike the SDK.
     */
    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }

    /** No login screen is ever started, so there is no result to take. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        /**
         * The permissions are dropped.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
