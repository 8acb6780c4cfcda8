// Stand-in for Play services' GoogleAuthUtil: Google sign-in can't be had here. A token asked
// for a signed-in account is a fresh one-time code.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // scope and extras are ignored, and any non-null account name gets a token.
        if (accountName == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return "4/" + UUID.randomUUID();
    }

    /** The stand-in's codes are used once, so there is nothing to forget. */
    public static void invalidateToken(Context context, String token) {
    }
}
