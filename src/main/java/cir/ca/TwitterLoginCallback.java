/*
 * Turns a successful Twitter login into an auth/login query of type twitter carrying the session's
 * OAuth token and secret, and hands it to submitSocialLogin; for example,
 * type=twitter&oauth_token=T&oauth_token_secret=S. Failures are dropped, leaving the screen as it
 * was.
 */
package cir.ca;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

class TwitterLoginCallback extends Callback<TwitterSession> {
    private LoginActivity activity;

    TwitterLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void success(Result<TwitterSession> result) {
        TwitterAuthToken authToken = result.data.getAuthToken();
        String params = "type=twitter&oauth_token=" + authToken.token;

        params += "&oauth_token_secret=" + authToken.secret;

        activity.submitSocialLogin(params);

    }

    /** {@inheritDoc} */
    @Override
    public final void failure(TwitterException e) {
    }
}
