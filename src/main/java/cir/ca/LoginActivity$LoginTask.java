package cir.ca;

import android.os.AsyncTask;
import android.view.View;

import butterknife.ButterKnife;

import cir.ca.analytics.Tracker;
import cir.ca.models.KeyValue;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.GCMUtils;
import cir.ca.utils.HttpRequest.HttpRequestException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

class LoginActivity$LoginTask extends AsyncTask {
    private LoginActivity activity;

    LoginActivity$LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object[] params) {
        return requestEmailLogin((String[]) params);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        JSONObject jsonObject = (JSONObject) result;
        super.onPostExecute(jsonObject);

        ButterKnife.apply(this.activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);
        this.activity.busy = false;
        this.activity.progressView.setVisibility(View.INVISIBLE);
        if (jsonObject != null && !jsonObject.has("error")) {
            if (jsonObject != null) {
                try {
                    UserService.saveUserFromJson(this.activity, jsonObject.getJSONObject("data"), "circa");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CircaRestClient.clearAuthToken();
                String errorReason = null;
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("Type", "circa");
                    if (errorReason != null) {
                        eventObject.put("Fail Reason", errorReason);
                        eventObject.put("Result", "false");
                    } else {
                        eventObject.put("Result", "true");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Tracker.logEvent(this.activity, "Sign In", eventObject);
                GCMUtils.register(this.activity, true);
                this.activity.setResult(200);
                this.activity.finish();
            }
        } else if (jsonObject == null) {
            String errorReason2 = "server unavailable";
            JSONObject eventObject2 = new JSONObject();
            try {
                eventObject2.put("Type", "circa");
                if (errorReason2 != null) {
                    eventObject2.put("Fail Reason", errorReason2);
                    eventObject2.put("Result", "false");
                } else {
                    eventObject2.put("Result", "true");
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            Tracker.logEvent(this.activity, "Sign In", eventObject2);
            BannerUtils
                    .showBannerText(
                            this.activity.getSupportFragmentManager(), "Connection Error");
        } else {
            JSONObject errorJson = null;
            try {
                errorJson = jsonObject.getJSONObject("error");
                String errorType = errorJson.optString("type");
                if (errorType.equals("AuthUserNotFoundError")) {
                    errorJson.put("message", "Invalid username or password");
                    String errorReason3 = "user not found";
                    JSONObject eventJson3 = new JSONObject();
                    try {
                        eventJson3.put("Type", "circa");
                        if (errorReason3 != null) {
                            eventJson3.put("Fail Reason", errorReason3);
                            eventJson3.put("Result", "false");
                        } else {
                            eventJson3.put("Result", "true");
                        }
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    Tracker.logEvent(this.activity, "Sign In", eventJson3);
                }
            } catch (JSONException e5) {
                e5.printStackTrace();
            }
            String errorMsg = errorJson.optString("message");
            BannerUtils
                    .showBannerText(
                            this.activity.getSupportFragmentManager(),
                            errorMsg);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        this.activity.busy = true;
        super.onPreExecute();
        BannerUtils.hideBanner(this.activity.getSupportFragmentManager());
        this.activity.progressView.setVisibility(View.VISIBLE);
        ButterKnife.apply(this.activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
    }

    private JSONObject requestEmailLogin(String... params) {
        JSONObject result = null;
        if (params.length > 1) {
            KeyValue.put("credential", params[1]);
        }
        CircaRestClient circaClient = new CircaRestClient(this.activity);
        try {
            result = circaClient.loginWithEmail(params[0], params[1]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (HttpRequestException e2) {
            e2.printStackTrace();
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        return result;
    }
}
