// Stand-in for Play services' GooglePlayServicesUtil: Google sign-in can't be had here, and the
// stand-in sign-in (GoogleApiClient, Plus, GoogleAuthUtil) is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
