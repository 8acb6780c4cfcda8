package cir.ca;

import android.os.AsyncTask;
import android.view.View;

import butterknife.ButterKnife;

import cir.ca.analytics.Tracker;
import cir.ca.models.KeyValue;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.Config;
import cir.ca.utils.GCMUtils;
import cir.ca.utils.HttpRequest.HttpRequestException;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.now.NowAuthService;
import com.google.android.now.NowAuthService.HaveTokenAlreadyException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class LoginActivity$LoginGoogleTask extends AsyncTask {
    private String authToken;
    final LoginActivity activity;

    LoginActivity$LoginGoogleTask(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object[] params) {
        return requestGoogleLogin();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        JSONObject jsonResult = (JSONObject) result;
        super.onPostExecute(jsonResult);
        this.activity.busy = false;
        ButterKnife.apply(this.activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);
        this.activity.findViewById(R.id.login_progress).setVisibility(View.INVISIBLE);

        if (jsonResult == null) {
            String status = "server unavailable";
            JSONObject json = new JSONObject();
            try {
                json.put("Type", "google");
                if (status != null) {
                    json.put("Fail Reason", status);
                    json.put("Result", "false");
                } else {
                    json.put("Result", "true");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Tracker.logEvent(this.activity, "Sign In", json);
            GoogleAuthUtil.invalidateToken(this.activity, this.authToken);
            if (this.activity.googleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(this.activity.googleApiClient)
                        .setResultCallback(new ReconnectOnUnavailableCallback(this));
            }
            BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), this.activity
                    .getResources().getString(R.string.connect_error));
        } else if (!(jsonResult != null & jsonResult.has("punt"))) {
            boolean hasResult = jsonResult != null;
            if (jsonResult.has("nodata") & hasResult) {
                BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), "data:false");
            } else if (jsonResult != null && !jsonResult.has("error")) {
                try {
                    UserService.saveUserFromJson(this.activity, jsonResult.getJSONObject("data"), "google");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                KeyValue.put("type", "google");
                String status2 = null;
                JSONObject json2 = new JSONObject();
                try {
                    json2.put("Type", "google");
                    if (status2 != null) {
                        json2.put("Fail Reason", status2);
                        json2.put("Result", "false");
                    } else {
                        json2.put("Result", "true");
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Tracker.logEvent(this.activity, "Sign In", json2);
                GCMUtils.register(this.activity, true);
                CircaRestClient.clearAuthToken();
                this.activity.setResult(200);
                this.activity.finish();
            } else {
                GoogleAuthUtil.invalidateToken(this.activity, this.authToken);
                if (this.activity.googleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                    Plus.AccountApi.revokeAccessAndDisconnect(this.activity.googleApiClient).setResultCallback(new ReconnectOnErrorCallback(this));
                }
                try {
                    JSONObject error = jsonResult.getJSONObject("error");
                    String message = error.getString("message");
                    BannerUtils.showBannerText(this.activity.getSupportFragmentManager(), message);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.busy = true;
        BannerUtils.hideBanner(activity.getSupportFragmentManager());
        ButterKnife.apply(activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
        activity.findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
    }

    private JSONObject requestGoogleLogin() {
        JSONObject json;
        JSONObject jsonResult = null;
        try {
            CircaRestClient circaClient = new CircaRestClient(this.activity);
            authToken = this.activity.getGoogleAuthToken();
            if (authToken == null) {
                JSONObject json2 = new JSONObject();
                json2.put("punt", true);
                return json2;
            }
            this.activity.googleAuthPending = false;
            this.activity.googleTokenObtained = true;
            Person currentUser = Plus.PeopleApi.getCurrentPerson(this.activity.googleApiClient);
            String fullName = "omitted";
            String firstName = "omitted";
            String lastName = "omitted";
            if (currentUser != null) {
                if (currentUser.getName() != null) {
                    fullName = currentUser.getName().getGivenName() + " " + currentUser.getName().getFamilyName();
                    if (fullName == null) {
                        fullName = "na";
                    }
                }
                if (currentUser.getName() != null && currentUser.getName().getGivenName() != null) {
                    firstName = currentUser.getName().getGivenName();
                }
                if (currentUser.getName() != null && currentUser.getName().getFamilyName() != null) {
                    lastName = currentUser.getName().getFamilyName();
                }
            }
            String params = "email="
                    + URLEncoder.encode(Plus.AccountApi.getAccountName(this.activity.googleApiClient), "UTF-8");
            params = params + "&name=" + URLEncoder.encode(fullName, "UTF-8");
            params = params + "&first_name=" + URLEncoder.encode(firstName, "UTF-8");
            params = params + "&last_name=" + URLEncoder.encode(lastName, "UTF-8");
            // A random password, as for Facebook: one taken from the public id could be worked out.
            params = params + "&password=" + Config.randomToken();
            params = params + "&redirect_uri=postmessage";
            params = (params + "&google_uid=" + Plus.PeopleApi.getCurrentPerson(this.activity.googleApiClient).getId())
                    + "&code=" + authToken;
            params = params + "&type=google";
            if (UserService.refreshLoginState(this.activity)
                    && UserService.getUserType(this.activity).equals("guest")) {
                params = params + "&auth_token=" + CircaRestClient.getAuthToken();
                params = params + "&guest_id=" + UserService.getUserId(this.activity);
            }

            try {
                json = circaClient.requestJson("auth/login", params);
            } catch (Exception e) {
                json = null;
                e.printStackTrace();
            }
            if (json != null && json.optString("data").length() > 5) {
                JSONObject authUser = json.getJSONObject("data");
                GoogleAuthUtil.invalidateToken(this.activity, authToken);
                String refreshToken = authUser.optString("google_now_refresh_token");
                if (refreshToken.length() <= 0) {
                    String nowToken = null;
                    try {
                        nowToken = NowAuthService
                                .getAuthCode(
                                        this.activity,
                                        "YOUR_CLIENT_ID.apps.googleusercontent.com");
                    } catch (HaveTokenAlreadyException e2) {
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    if (nowToken != null) {
                        try {
                            CircaRestClient client = new CircaRestClient(this.activity);
                            String urlParams = "token=" + URLEncoder.encode(nowToken, "UTF-8");
                            urlParams = urlParams + "&auth_token="
                                    + authUser.optString("auth_token");
                            client.requestJson("auth/google_now", urlParams);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                }
            }

            // A failed request is reported to onPostExecute as null
            if (json == null) {
                return null;
            }
            if (json.has("error")) {
                JSONObject errorJson = json.getJSONObject("error");
                String type = errorJson.optString("type");
                if (type.equals("AuthUserNotFoundError")) {
                    errorJson.put("message", "Please Sign Up First");
                }
                GoogleAuthUtil.invalidateToken(this.activity, authToken);
                if (this.activity.googleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(this.activity.googleApiClient);
                }
                json = new JSONObject();
                json.put("error", errorJson);
                return json;
            }

            return json;
        } catch (HttpRequestException e5) {
            e5.printStackTrace();
        } catch (JSONException e6) {
            e6.printStackTrace();
        } catch (UnsupportedEncodingException e7) {
            e7.printStackTrace();
        }
        return jsonResult;
    }
}
