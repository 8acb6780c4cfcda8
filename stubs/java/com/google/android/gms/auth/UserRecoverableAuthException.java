// Stand-in for Play services' UserRecoverableAuthException: an auth error the user can mend on
// the screen its intent starts. The stand-in's GoogleAuthUtil never needs it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
