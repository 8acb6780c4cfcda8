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

import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

class LoginActivity$LoginFacebookTask extends AsyncTask {
    private String loginProvider;
    private LoginActivity activity;

    LoginActivity$LoginFacebookTask(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object[] params) {
        return requestFacebookLogin((String[]) params);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object result) {
        JSONObject jsonResult = (JSONObject)result;
        super.onPostExecute(jsonResult);
        ButterKnife.apply(activity.loginViews, LoginActivity.ENABLE_VIEW_ACTION);

        activity.busy = false;
        activity.progressView.setVisibility(View.INVISIBLE);

        if (jsonResult == null) {
            String status = "server unavailable";
            JSONObject json = new JSONObject();
            try {
                json.put("Type", loginProvider);
                if (status != null) {
                    json.put("Fail Reason", status);
                    json.put("Result", "false");
                } else {
                    json.put("Result", "true");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Tracker.logEvent(activity, "Sign In", json);
            BannerUtils
                    .showBannerText(activity.getSupportFragmentManager(), activity
                            .getResources().getString(R.string.connect_error));
            Session session = Session.getActiveSession();
            if (session != null) {
                session.closeAndClearTokenInformation();
            }

            activity.fbButton.animate().alpha(1).start();
        }
        else if (jsonResult != null && !jsonResult.has("error")) {
            try {
                UserService.saveUserFromJson(activity, jsonResult.getJSONObject("data"), loginProvider);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String status2 = null;
            JSONObject json2 = new JSONObject();
            try {
                json2.put("Type", loginProvider);
                if (status2 != null) {
                    json2.put("Fail Reason", status2);
                    json2.put("Result", "false");
                } else {
                    json2.put("Result", "true");
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            Tracker.logEvent(activity, "Sign In", json2);
            GCMUtils.register(activity, true);
            CircaRestClient.clearAuthToken();
            activity.setResult(200);
            activity.finish();
        } else {
            String status3 = "server unavailable";
            JSONObject json3 = new JSONObject();
            try {
                json3.put("Type", loginProvider);
                if (status3 != null) {
                    json3.put("Fail Reason", status3);
                    json3.put("Result", "false");
                } else {
                    json3.put("Result", "true");
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            Tracker.logEvent(activity, "Sign In", json3);
            try {
                BannerUtils
                        .showBannerText(activity.getSupportFragmentManager(), jsonResult.getJSONObject("error").getString("message"));
                Session session2 = Session.getActiveSession();
                if (session2 != null) {
                    session2.closeAndClearTokenInformation();
                }
                activity.fbButton.animate().alpha(1).start();
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.busy = true;
        ButterKnife.apply(activity.loginViews, LoginActivity.DISABLE_VIEW_ACTION);
        BannerUtils.hideBanner(activity.getSupportFragmentManager());
        activity.progressView.setVisibility(View.VISIBLE);
    }

    private JSONObject requestFacebookLogin(String... params) {
        CircaRestClient circaRestClient = new CircaRestClient(activity);
        try {
            loginProvider = params[3];
            if (params.length > 1) {
                KeyValue.put("credential", params[1]);
            }
            JSONObject jsonObject = circaRestClient.loginWithFacebook(params[0], params[1]);
            if (jsonObject.has("error")) {
                JSONObject error = jsonObject.getJSONObject("error");
                String type = error.optString("type");
                if (type.equals("AuthUserNotFoundError")) {
                    jsonObject = circaRestClient.requestJson("auth/register", params[2]);
                }
            }
            return jsonObject;
        } catch (HttpRequestException e) {
            e.printStackTrace();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return null;
    }
}
