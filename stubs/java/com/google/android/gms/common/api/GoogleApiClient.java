// Stand-in for Play services' GoogleApiClient (with Plus): Google sign-in can't be had here. The
// client connects on the main thread as the stand-in Google account once that account has been
// chosen for this app (see ConnectionResult), and until then fails with "sign in required". The
// choice is kept, as Play services keeps it, until Plus.AccountApi clears it. accountName,
// chooseAccount and clearAccount are the stand-in's own, shared with Plus and ConnectionResult.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    /** The Google account the stand-in signs in as. */
    public static final String ACCOUNT = "sam.example@example.com";
    private static final String PREFS = "google_sign_in_stand_in";

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public static String accountName(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("account", null);
    }

    public static void chooseAccount(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", ACCOUNT).commit();
    }

    public static void clearAccount(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("account").commit();
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (accountName(context) != null) {
                    connected = true;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser(), context);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /** Connects on the calling thread, without telling the callbacks. */
    public ConnectionResult blockingConnect() {
        // Runs on any thread here, where Play services refuses a blocking connect on the main
        // thread.
        connecting = false;
        connected = accountName(context) != null;
        return connected ? new ConnectionResult(ConnectionResult.SUCCESS, null, context)
                : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser(), context);
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    private PendingIntent chooser() {
        return PendingIntent.getActivity(context, 0, AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, false, null, null, null, null), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The api and scope are ignored; the client connects the same whatever is added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        /**
         * Builds even with no Api added, where Play services requires at least one.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
