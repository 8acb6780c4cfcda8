// Stand-in for Play services' ConnectionResult: success, or "sign in required" with a resolution
// that takes the user to the device's account chooser. The stand-in counts its Google account as
// chosen from the moment the app starts that resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int statusCode;
    private final PendingIntent resolution;
    private final Context context;

    public ConnectionResult(int statusCode, PendingIntent resolution, Context context) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.context = context;
    }

    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    public PendingIntent getResolution() {
        GoogleApiClient.chooseAccount(context);
        return resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(getResolution().getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
