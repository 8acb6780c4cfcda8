/*
 * Registers the stored push token with the server on the IntentService worker thread. Success is
 * recorded as "regged" in the private "circa" preferences so later runs skip the call. An intent
 * extra "force" set to true clears that flag first, making it send again.
 */
package cir.ca.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterIntentService extends IntentService {

    public RegisterIntentService(String name) {
        super(name);
    }

    public RegisterIntentService() {
        super("RegisterIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject sendJson;
        boolean forceResend = intent.getBooleanExtra("force", false);

        SharedPreferences prefs = getSharedPreferences("circa", MODE_PRIVATE);

        if (forceResend) {
            prefs.edit().putBoolean("regged", false).commit();
        }

        // Sends only when all three hold: not yet registered, a push token is stored, and
        // CircaRestClient has an auth token.
        if (!prefs.getBoolean("regged", false)) {
            String currentToken = prefs.getString("push", null);
            if (currentToken != null) {
                CircaRestClient client = new CircaRestClient(this);
                String authToken = CircaRestClient.getAuthToken();

                if (authToken != null) {
                    try {
                        sendJson = client.registerDevice(currentToken);

                        if (sendJson != null) {
                            // Any reply without an "error" key counts as success. A null reply or
                            // any exception leaves "regged" false, so the next run tries again.
                            if (!sendJson.has("error")) {
                                prefs.edit().putBoolean("regged", true).commit();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // don't do anything
                    }
                }
            }
        }

    }

}
