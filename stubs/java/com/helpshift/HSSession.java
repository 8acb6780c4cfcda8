// A small stand-in for the help-desk SDK's internals, written for this app: the user's help-desk
// profile and the issues the user filed, kept on this machine in SharedPreferences. Nothing is
// sent anywhere.
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSSession {

    static final String PREFS = "hs_session";

    private final SharedPreferences prefs;

    HSSession(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    /** Empty until the user has given a profile. */
    public String getProfileId() {
        return prefs.getString("profile_id", "");
    }

    /** The filed issues, oldest first: objects with "id", "title" and "newMessagesCnt". */
    public JSONArray getIssues() throws JSONException {
        return new JSONArray(prefs.getString("issues", "[]"));
    }

    /** Settings for AppConfig; empty unless some were stored. */
    public JSONObject getAppConfig() throws JSONException {
        return new JSONObject(prefs.getString("app_config", "{}"));
    }

    /** Stores the e-mail; the first profile also gets its id. False when nothing was stored. */
    boolean saveProfile(String email) {
        SharedPreferences.Editor editor = prefs.edit().putString("email", email);
        if (getProfileId().length() == 0) {
            editor.putString("profile_id", UUID.randomUUID().toString());
        }
        return editor.commit();
    }

    /** Adds an issue with the given text as its title. False when nothing was stored. */
    boolean addIssue(String text) {
        try {
            JSONArray issues = getIssues();
            JSONObject issue = new JSONObject();
            issue.put("id", UUID.randomUUID().toString());
            issue.put("title", text);
            issue.put("newMessagesCnt", 0);
            issues.put(issue);
            return prefs.edit().putString("issues", issues.toString()).commit();
        } catch (JSONException ex) {
            return false;
        }
    }
}
