/*
 * Stores and reads the signed-in user's account on this device. saveUserFromJson spreads a server
 * user object over three stores: filter lists and flags in KeyValue, settings in the default
 * SharedPreferences, and account fields as the single row in UserDb. Each getter opens UserDb,
 * reads one column of the first user row by fixed index, closes it, and returns null when there is
 * no row. Reading by index ties these getters to UserDb's column order.
 */
package cir.ca.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import cir.ca.data.UserDb;
import cir.ca.models.KeyValue;
import cir.ca.utils.TimeUtils;

import com.helpshift.HSAddIssue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    /**
     * Set only by refreshLoginState: true when the stored user's column 3 reads "guest".
     */
    public static boolean guest = false;

    public static boolean saveUserFromJson(Context context, JSONObject objUser, String provider) {
        String emailAddress = "";
        String firstName = "";
        String lastName = "";

        // Save the email and name to shared prefs.
        emailAddress = objUser.optString("email");
        firstName = objUser.optString("name");
        lastName = objUser.optString("last_name");

        // "created" is in seconds; for example, 1,400,000,000 s becomes 1,400,000,000,000 ms
        // before it is formatted as year-month. A missing key gives 0 ms.
        long numSeconds = objUser.optLong("created");
        long ms = numSeconds * 1000;

        String yearMonth = TimeUtils.formatYearMonth(ms);

        KeyValue.put("reg_date", yearMonth);

        // Requires a "settings" object: without it optJSONObject yields null and the calls that
        // follow throw.
        JSONObject objSettings = objUser.optJSONObject("settings");

        JSONArray topics = objSettings.optJSONArray("story_topic_filters");

        // Joins the array with commas, so ["a","b"] becomes "a,b". An element whose getString
        // throws is logged and left out. An absent or empty array leaves any earlier stored value
        // unchanged.
        if (topics != null) {
            int nCount = topics.length();

            StringBuilder sbTopics = new StringBuilder();

            for (int i = 0; i < nCount; i++) {
                try {
                    String topic = topics.getString(i);
                    sbTopics.append(topic);

                    if (i != nCount - 1)
                        sbTopics.append(",");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (nCount > 0)
                KeyValue.put("topic_filters", sbTopics.toString());
        }

        // Same joining for the breaking-news filters, stored under their own key.
        topics = objSettings.optJSONArray("breaking_notification_filters");

        if (topics != null) {
            int nCount = topics.length();

            StringBuilder sbTopics = new StringBuilder();

            for (int i = 0; i < nCount; i++) {
                try {
                    String topic = topics.getString(i);
                    sbTopics.append(topic);

                    if (i != nCount - 1)
                        sbTopics.append(",");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (nCount > 0)
                KeyValue.put("breaking_notification_filters", sbTopics.toString());
        }

        // Some settings go through this editor and are written by the single commit further down.
        // Others use separate prefs.edit() calls that commit at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("email_preference", emailAddress);
        editor.putString("first_preference", firstName);
        editor.putString("last_preference", lastName);

        objSettings = objUser.optJSONObject("settings");

        // Both wire tooltips are marked shown only when the value is exactly "3.0.0".
        String infoShown = objSettings.optString("info_tooltip_shown");

        if (infoShown.equals("3.0.0")) {
            KeyValue.put("showed_wire", "hi");
            KeyValue.put("showed_wire_b", "hi");
        }

        // TimeUtils.parseTime turns the time string into an int, which is stored as text. When the
        // value is empty, "09:00" is parsed and committed right away instead.
        if (!objSettings.optString("brief_notification_time").isEmpty()) {
            int time = TimeUtils.parseTime(objSettings.optString("brief_notification_time"));

            editor.putString("brief_notification_time", "" + time);
        } else {
            int time = TimeUtils.parseTime("09:00");
            prefs.edit().putString("brief_notification_time", "" + time).commit();
        }

        if (objSettings.has("brief_notification_enabled")) {
            boolean briefNotifs = objSettings.optBoolean("brief_notification_enabled");
            prefs.edit().putBoolean("brief_notifications", briefNotifs).commit();
        }

        if (objSettings.has("default_wire_mode")) {
            // True only when the mode is exactly "both"; any other value stores false.
            boolean defaultWire = objSettings.optString("default_wire_mode").equals("both");
            prefs.edit().putBoolean("default_wire_mode", defaultWire).commit();
        }

        // "hybrid" is the inverse of show_large_pictures, and false when that key is absent.
        if (objSettings.has("show_large_pictures")) {
            boolean large = objSettings.optBoolean("show_large_pictures", false);
            prefs.edit().putBoolean("hybrid", !large).commit();
        } else
            prefs.edit().putBoolean("hybrid", false).commit();

        // optBoolean gives false for each missing key, so every flag here is overwritten, even one
        // that was true before.
        editor.putBoolean("android_silent_notifications", objSettings.optBoolean("android_silent_notifications"));

        editor.putBoolean("push_followed_app", objSettings.optBoolean("push_followed_app"));
        editor.putBoolean("push_followed_email", objSettings.optBoolean("push_followed_email"));
        editor.putBoolean("push_breaking_app", objSettings.optBoolean("push_breaking_app"));
        editor.putBoolean("push_breaking_email", objSettings.optBoolean("push_breaking_email"));
        editor.putBoolean("push_other_updates_app", objSettings.optBoolean("push_other_updates_app"));
        editor.putBoolean("push_other_updates_email", objSettings.optBoolean("push_other_updates_email"));
        editor.putBoolean("push_digest_email", objSettings.optBoolean("push_digest_email"));

        // Writes the email, the names, the notification flags and, when one was sent, the parsed
        // brief time held in editor.
        editor.commit();

        UserDb userDb = new UserDb(context);
        userDb.open();

        Cursor cursor = userDb.queryUsers();

        // Keeps one user row. An empty table gets an insert, and a non-empty one is emptied first,
        // so both branches end with the same single row.
        if (cursor.getCount() == 0) {
            // The constants "1", "FBPERMISSION", "" and the zeros fill columns that are not taken
            // from the JSON.
            userDb.insertUser(objUser.optString("auth_token"), 0, provider, "1", objUser.optString("email"),
                    objUser.optString("fb_token"), "FBPERMISSION", objUser.optString("fb_share_token"),
                    objUser.optString("fb_share_uid"), objUser.optString("fb_uid"), objUser.optString("first_name"),
                    objUser.optString("last_name"), "", 0, 0, objUser.optString("twitter_token"),
                    objUser.optString("twitter_username"), objUser.optString("_id"));
        } else {
            userDb.deleteUsers();

            userDb.insertUser(objUser.optString("auth_token"), 0, provider, "1", objUser.optString("email"),
                    objUser.optString("fb_token"), "FBPERMISSION", objUser.optString("fb_share_token"),
                    objUser.optString("fb_share_uid"), objUser.optString("fb_uid"), objUser.optString("first_name"),
                    objUser.optString("last_name"), "", 0, 0, objUser.optString("twitter_token"),
                    objUser.optString("twitter_username"), objUser.optString("_id"));
        }

        cursor.close();
        userDb.close();

        // Returns true whenever it completes; errors in the filter arrays are only logged.
        return true;
    }

    /**
     * Removes stored settings and user rows from UserDb. Default SharedPreferences and KeyValue
     * are left as they are.
     */
    public static void clearUser(Context context) {
        UserDb db = new UserDb(context);

        db.open();

        db.deleteSettings();
        db.deleteUsers();

        db.close();
    }

    /**
     * Reads column 1 of the first user row, or returns null on an empty table. UserDb is opened
     * and closed on every call.
     */
    public static String getAuthToken(Context context) {
        String curToken = null;

        UserDb userDb = new UserDb(context);

        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() == 0) {
            cursor.close();
            userDb.close();

            curToken = null;
        } else {
            cursor.moveToFirst();

            curToken = cursor.getString(1);

            cursor.close();
            userDb.close();
        }

        return curToken;
    }

    /**
     * Same pattern as getAuthToken, reading column 18.
     */
    public static String getUserId(Context context) {
        String curToken = null;

        UserDb userDb = new UserDb(context);

        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() == 0) {
            cursor.close();
            userDb.close();

            curToken = null;
        } else {
            cursor.moveToFirst();

            curToken = cursor.getString(18);

            cursor.close();
            userDb.close();
        }

        return curToken;
    }

    /**
     * Same pattern, reading column 5.
     */
    public static String getEmail(Context context) {
        String curToken = null;

        UserDb userDb = new UserDb(context);

        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() == 0) {
            cursor.close();
            userDb.close();

            curToken = null;
        } else {
            cursor.moveToFirst();

            curToken = cursor.getString(5);

            cursor.close();
            userDb.close();
        }

        return curToken;
    }

    /**
     * Same pattern, reading column 9.
     */
    public static String getFbShareUid(Context context) {
        String curToken = null;

        UserDb userDb = new UserDb(context);

        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() == 0) {
            cursor.close();
            userDb.close();

            curToken = null;
        } else {
            cursor.moveToFirst();

            curToken = cursor.getString(9);

            cursor.close();
            userDb.close();
        }

        return curToken;
    }

    /**
     * Returns whether a user row exists. If one does, it sets guest and the "logged_in" preference
     * from column 3, where "guest" means logged out. With no row, neither is changed.
     */
    public static boolean refreshLoginState(Context context) {
        UserDb userDb = new UserDb(context);
        boolean userExists = false;

        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            if (cursor.getString(3).equals("guest")) {
                guest = true;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", false).commit();
            } else {
                guest = false;
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("logged_in", true).commit();
            }

            userExists = true;
        }

        cursor.close();
        userDb.close();

        return userExists;
    }

    /**
     * Returns column 3 as stored, the value refreshLoginState compares with "guest", or null when
     * there is no row.
     */
    public static String getUserType(Context context) {
        String userType = null;

        UserDb userDb = new UserDb(context);
        userDb.open();

        Cursor cursor = userDb.queryUsers();

        if (cursor.getCount() == 0)
            userType = null;
        else {
            cursor.moveToFirst();

            userType = cursor.getString(3);
        }

        cursor.close();
        userDb.close();

        return userType;
    }

    /**
     * Opens the help desk's report screen; after a report it shows the conversation.
     */
    public static void startConversation(Activity activity) {
        Intent intent = new Intent(activity, HSAddIssue.class);
        intent.putExtra("showInFullScreen", false);
        intent.putExtra("showConvOnReportIssue", true);
        activity.startActivity(intent);
    }

    /**
     * Clears the default SharedPreferences, which hold the user's settings on this device.
     */
    public static void resetUserPrefs(Context context) {
        // Removes every key, including "logged_in" and all keys written by saveUserFromJson.
        // KeyValue and UserDb are untouched.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }
}
