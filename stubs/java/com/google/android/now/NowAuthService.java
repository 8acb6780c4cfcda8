// Stand-in for the Google Now auth library (NowAuthService), which can't be had here: it hands a
// fresh auth code for the given client id.
package com.google.android.now;

import android.content.Context;

import java.util.UUID;

public class NowAuthService {

    public static String getAuthCode(Context context, String clientId) throws HaveTokenAlreadyException {
        // Ignores both arguments, never throws, and gives a new random code on each call.
        return "now-" + UUID.randomUUID();
    }

    public static class HaveTokenAlreadyException extends Exception {
        private final String accessToken;

        public HaveTokenAlreadyException(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }
}
