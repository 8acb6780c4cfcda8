/*
 * Handles, on the main thread, the JSON that SocialLoginOnSubscribe emits for logins started by
 * submitSocialLogin. It hides the progress view first. On success it saves the data object as a
 * twitter user, clears CircaRestClient's auth token, logs a successful Sign In, calls
 * GCMUtils.register and finishes with result 200. A null result logs server unavailable and shows
 * Connection Error. An error object shows its message, and onError shows the exception's message.
 */
package cir.ca;

import android.view.View;

import cir.ca.analytics.Tracker;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.GCMUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

class LoginResultObserver implements Observer {
    private LoginActivity activity;

    LoginResultObserver(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onNext(Object arg) {
        // The cast expects SocialLoginOnSubscribe to emit a JSONObject or null.
        JSONObject result = ((JSONObject)arg);
        activity.progressView.setVisibility(View.INVISIBLE);

        if (result != null && !result.has("error")) {
            try {
                UserService.saveUserFromJson(activity, result.getJSONObject("data"), "twitter");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CircaRestClient.clearAuthToken();
            // status stays null on this path, so the event always records Result true.
            String status = null;
            JSONObject json = new JSONObject();
            try {
                json.put("Type", "twitter");
                if (status != null) {
                    json.put("Fail Reason", status);
                    json.put("Result", "false");
                } else {
                    json.put("Result", "true");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Tracker.logEvent(activity, "Sign In", json);
            GCMUtils.register(activity, true);
            activity.setResult(200);
            activity.finish();
        } else {
            if (result == null) {
                String status2 = "server unavailable";
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("Type", "twitter");
                    if (status2 != null) {
                        json2.put("Fail Reason", status2);
                        json2.put("Result", "false");
                    } else {
                        json2.put("Result", "true");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tracker.logEvent(activity, "Sign In", json2);
                activity.showMessage("Connection Error");
                return;
            }
            // For AuthUserNotFoundError, showMessage receives the fixed text and then the server's
            // message, and user not found is logged. Other error types pass only the server's
            // message and log no event.
            JSONObject errorJson = result.optJSONObject("error");
            String type = errorJson.optString("type");
            if (type.equals("AuthUserNotFoundError")) {
                activity.showMessage("Invalid username or password");
                String status3 = "user not found";
                JSONObject json3 = new JSONObject();
                try {
                    json3.put("Type", "twitter");
                    if (status3 != null) {
                        json3.put("Fail Reason", status3);
                        json3.put("Result", "false");
                    } else {
                        json3.put("Result", "true");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Tracker.logEvent(activity, "Sign In", json3);
            }
            String message = errorJson.optString("message");
            activity.showMessage(message);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void onCompleted() {

    }

    /** {@inheritDoc} */
    @Override
    public final void onError(Throwable e) {
        activity.progressView.setVisibility(View.INVISIBLE);
        // SocialLoginOnSubscribe replaces every request failure with Connection Error, so that is
        // the text shown for those failures.
        activity.showMessage(e.getMessage());
    }
}
