package cir.ca;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import cir.ca.services.CircaRestClient;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.HttpRequest.HttpRequestException;

import org.json.JSONException;
import org.json.JSONObject;

class LoginActivity$ResetTask extends AsyncTask {
    private LoginActivity activity;

    LoginActivity$ResetTask(LoginActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    protected Object doInBackground(Object[] objects) {
        return requestPasswordReset();
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Object obj) {
        JSONObject jsonResult = (JSONObject) obj;
        super.onPostExecute(jsonResult);
        activity.progressView.setVisibility(View.INVISIBLE);
        if (jsonResult == null || jsonResult.has("error")) {
            if (jsonResult == null) {
                BannerUtils
                        .showBannerText(activity.getSupportFragmentManager(),
                                "Connection Error");
                return;
            }
            Toast.makeText(activity, "Password reset please check your E-Mail",
                    Toast.LENGTH_LONG).show();
        } else {
            if (jsonResult != null) {
                Toast.makeText(activity,
                        "Password reset please check your E-Mail",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressView.setVisibility(View.VISIBLE);
    }

    private JSONObject requestPasswordReset() {
        JSONObject result = null;
        CircaRestClient circaClient = new CircaRestClient(activity);
        try {
            result = circaClient
                    .resetPassword(
                            activity.emailView.getText().toString());
            return result;
        } catch (HttpRequestException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
