/*
 * Receives the Graph user fetched after a Facebook session opens, builds a form-encoded sign-up
 * query from it, and starts a LoginFacebookTask with that query. The query carries email, a random
 * password, the names, the session's access token, the Facebook id and type=facebook. The task
 * first tries a Facebook login with the id and token, and posts this query to auth/register only
 * when the server reports the user as not found. The task is stored on the activity so onStop can
 * cancel it.
 */
package cir.ca;

import cir.ca.utils.Config;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class FacebookMeCallback implements Request.GraphUserCallback {
    private FacebookSessionCallback callback;
    private Session session;

    FacebookMeCallback(FacebookSessionCallback callback, Session session) {
        this.callback = callback;
        this.session = session;
    }

    /** {@inheritDoc} */
    @Override
    public void onCompleted(GraphUser user, Response response) {
        // On a Graph error or a missing user nothing happens and no task starts.
        if (response.getError() == null && user != null) {
            String params = "";
            try {
                // A user who shares no email signs up with an empty one.
                Object email = user.getProperty("email");
                params = "email=" + URLEncoder.encode(email != null ? (String) email : "", "utf-8");

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }


            params += "&password=" +
                    Config.randomToken();

            try {
                params += "&name=" + URLEncoder.encode(user.getName(), "UTF-8");
                params += "&first_name=" + URLEncoder.encode(user.getFirstName(), "UTF-8");
                params += "&last_name=" + URLEncoder.encode(user.getLastName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params += "&access_token=" + session.getAccessToken();
            params += "&fb_uid=" + user.getId();
            params += "&type=facebook";

            callback.activity.facebookTask = new LoginActivity.LoginFacebookTask(callback.activity);

            // requestFacebookLogin reads these by position: 0 is the Facebook id, 1 the access
            // token, 2 the register query and 3 the provider name.
            callback.activity.facebookTask.execute(new String[]{user.getId(), session.getAccessToken(), params, "facebook"});
        }
    }
}
