// Stand-in for Twitter Kit's TwitterLoginButton: Twitter sign-in can't be had here, so a click
// signs in at once as the stand-in Twitter account, with a fresh token and secret, and tells the
// callback on the main thread, as the kit does after its login screen.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /** No login screen is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn() {
        // The kit's button checks on a click that a callback was set; this stub does not, and
        // posts the call even when none was set.
        final Callback<TwitterSession> current = callback;
        final TwitterSession session = new TwitterSession(new TwitterAuthToken("tw-" + UUID.randomUUID(),
                UUID.randomUUID().toString()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.success(new Result<TwitterSession>(session));
            }
        });
    }
}
