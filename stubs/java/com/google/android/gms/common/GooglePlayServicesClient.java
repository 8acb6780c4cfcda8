// Stand-in for Play services' old GooglePlayServicesClient: only its failure listener, which the
// sign-in screens implement beside GoogleApiClient's.
package com.google.android.gms.common;

public interface GooglePlayServicesClient {

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
