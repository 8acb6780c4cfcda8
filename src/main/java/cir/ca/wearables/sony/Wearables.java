/*
 * Sends a news alert to wearable devices. notify keeps only the text after the body's first colon,
 * then checks two preferences that both default to on. One path sends the alert as a JSON
 * broadcast and the other inserts it as a row into a wearable extension's content provider. Each
 * path runs in its own try block, so a failure in one does not stop the other.
 */
package cir.ca.wearables.sony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.preference.PreferenceManager;

import cir.ca.R;

import com.sonyericsson.extras.liveware.a.a.b;
import com.sonyericsson.extras.liveware.extension.util.WearableUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wearables {

	/**
	 * Key used to look up this extension's registered source id.
	 */
	private static String EXTENSION_SPECIFIC_ID = "CIRCA_NEWS";


	private static void addData(Context context, String friendKey, String title, String body, String imgurl) {
		long publishedTime = System.currentTimeMillis();
		long sourceId = WearableUtils.getSourceId(context, EXTENSION_SPECIFIC_ID);

		// -1 means no source is registered for the key, so nothing is inserted.
		if(sourceId != -1) {
			String profileImageUri = WearableUtils.getResourceUri(context, R.drawable.newest_icon);
			// Insert data into the content provider.
			ContentValues values = new ContentValues();
			values.put("message", body);
			// The row is stored as unread, with the arrival time taken at call time.
			values.put("readStatus", false);
			values.put("display_name", title);
			values.put("friend_key", friendKey);
			values.put("profile_image_uri", profileImageUri);
			values.put("personal", 1);
			values.put("publishedTime", publishedTime);
			values.put("sourceId", sourceId);

			try {
				context.getContentResolver().insert(b.a_3, values);
			} catch (IllegalArgumentException exception) {
			} catch (SecurityException exception) {
			} catch (SQLException exception) {
			}
		}
	}

	/**
	 * For body "World: Quake hits", " Quake hits" is kept, leading space included; a body without
	 * a colon is used whole. body must be non-null.
	 */
	public static void notify(Context context, String friendKey, String title, String body, String imgurl) {


		// Keep only the text after the first colon.
		if(body.contains(":"))
			body = body.substring(body.indexOf(':') + 1);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if(prefs.getBoolean("pebble_notifications", true)){
			try{
				sendAlertToPebble(context, title, body);
			}
			catch(Exception e){

			}
		}

		if(prefs.getBoolean("smartwatch_notifications", true)){
			try{
				addData(context,friendKey,title,body,imgurl);
			}catch (Exception e){
			}
		}
	}

	//Method to display a text notification on the Pebble.
	public static void sendAlertToPebble(Context context, String title, String body) {

		final Intent alertIntent = new Intent("com.getpebble.action.SEND_NOTIFICATION");

		final Map<String, String> data = new HashMap<String, String>();
		data.put("title", "Circa: " + title);
		data.put("body", body);
		final JSONObject jsonData = new JSONObject(data);
		// The payload is a one-element array, e.g. [{"title":"<prefix>Storm","body":"..."}].
		final String notificationData = new JSONArray().put(jsonData).toString();

		alertIntent.putExtra("messageType", "PEBBLE_ALERT");
		alertIntent.putExtra("sender", "Circa");
		alertIntent.putExtra("notificationData", notificationData);

		context.sendBroadcast(alertIntent);
	}
	/**
	 * Broadcasts the body under the "say" extra with its own action.
	 */
	private static void sendToHer(Context context, String body) {
		Intent intent = new Intent("com.her.SAY_SOMETHING");
		intent.putExtra("say", body);
		context.sendBroadcast(intent);
	}
}
