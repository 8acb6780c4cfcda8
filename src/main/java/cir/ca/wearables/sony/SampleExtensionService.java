/*
 * Acts as the extension service the watch host talks to: it supplies registration data, builds the
 * watch control for a host package, and handles the actions a user picks on notification events.
 * After registration it inserts a welcome event under source CIRCA_NEWS. Action handlers look up
 * the event's friend_key, which is used as a story id. They then either open the phone app on that
 * story or post a sticky OpenInWatchEvent, which ListControlExtension consumes when the watch
 * control displays its list.
 */
package cir.ca.wearables.sony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.events.OpenInWatchEvent;
import cir.ca.services.CircaIntentService;

import com.sonyericsson.extras.liveware.a.a.b;
import com.sonyericsson.extras.liveware.extension.util.ExtensionHelper;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import de.greenrobot.event.EventBus;

public class SampleExtensionService extends ExtensionService {

    /**
     * Log tag
     */
    public static final String LOG_TAG = "AdvancedControlExtension";

    /**
     * SampleRegistrationInformation writes this same key into the extension registration, so the
     * two must match.
     */
    public static final String EXTENSION_KEY = "com.sonymobile.smartconnect.extension.advancedcontrolsample.key";

    /**
     * Creates SampleExtensionService
     */
    public SampleExtensionService() {
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new SampleRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /**
     * Runs after registration. The welcome event gets an empty friend key, so choosing action_1 on
     * it opens MainActivity with no story_id.
     */
    @Override
    public void onRegisterResult(boolean alignmentResult) {
        super.onRegisterResult(alignmentResult);

        String displayName = "Launch Newsline";
        String messageBody = "Welcome to Newsline! Use menu to access the Newsline Smartwatch 2 application tapping the -> icon, open Newsline on your phone using the phone icon";

        addData(getApplicationContext(), "", displayName, messageBody, "");
    }

    /**
     * Builds a new ControlManagerSmartWatch2 for each requesting host; a host package that fails
     * the check gets an IllegalArgumentException instead.
     */
    @Override
    public ControlExtension createControlExtension(String hostAppPackageName) {
        // Checks if correct host application that is asking for control
        if (!com.sonyericsson.extras.liveware.extension.util.registration.b
                .a(this, hostAppPackageName)) {
            throw new IllegalArgumentException(
                    "No control for: " + hostAppPackageName);
        }
        return new ControlManagerSmartWatch2(this, hostAppPackageName);
    }

    /**
     * Inserts one event row stamped with the current time. friendKey is stored as friend_key,
     * which the action handlers read back later.
     */
    private static void addData(Context context,
                                String friendKey,
                                String displayName,
                                String message,
                                String extra) {
        final long publishedTime = System.currentTimeMillis();

        // Looks up the CIRCA_NEWS source that SampleRegistrationInformation registers. A result of
        // -1 means it was not found, and then nothing is inserted.
        long sourceId = ExtensionHelper.getSourceId(context, "CIRCA_NEWS");
        if(sourceId == -1){
            return;
        }

        String profileImage = ExtensionHelper.getResourceUri(context, R.drawable.newest_icon);

        ContentValues values = new ContentValues();
        values.put("readStatus", false);
        values.put("display_name", displayName);
        values.put("message", message);
        values.put("friend_key", friendKey);
        values.put("personal", 1);
        values.put("profile_image_uri", profileImage);
        values.put("publishedTime", publishedTime);
        values.put("sourceId", sourceId);
        // Insert failures of these three kinds are swallowed, so the caller gets no signal whether
        // the row was written.
        try {
            context.getContentResolver().insert(b.a_3, values);
        } catch(IllegalArgumentException e) {
        } catch(SecurityException e) {
        } catch(SQLException e) {
        }
    }

    /**
     * Dispatches on the action extra; onViewEvent compares against the same action_1 and action_2
     * names declared in the source registration. event_id selects the event row and defaults to -1
     * when absent.
     */
    @Override
    protected void onViewEvent(Intent intent) {

        final String action = intent.getStringExtra("action");

        final String packageKey = intent.getStringExtra("aha_package_name");
        com.sonyericsson.extras.liveware.extension.util.registration.b.a(this, packageKey);
        final int uid = intent.getIntExtra("event_id", -1);
        if("action_1".equals(action)) {
            doAction1(uid);
        } else if("action_2".equals(action)) {

            // Builds a start request addressed to the watch host package for this app's control;
            // once started, the list control reads the sticky event posted below.
            String friendKey = "";
            final String SHOW_MSG_PACKAGE_NAME = "cir.ca";
            final String SHOW_MSG_ACTIVITY_ACTION="com.sonyericsson.extras.aef.control.START_REQUEST";
            final Intent showMsgIntent=new Intent(SHOW_MSG_ACTIVITY_ACTION);
            showMsgIntent.putExtra("aea_package_name", SHOW_MSG_PACKAGE_NAME);
            showMsgIntent.setPackage("com.sonymobile.smartconnect.smartwatch2");
            Cursor cursor = null;
            try {
                // Only the first matching row is read; if no row is found, friendKey stays empty.
                cursor = getContentResolver().query(b.a_3, null,
                        "_id = " + uid, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    friendKey = cursor
                            .getString(cursor
                                    .getColumnIndex("friend_key"));
                }
                // Sticky, so the event waits in EventBus until displayNewsList removes it, even
                // though the control may not exist yet.
                if (!friendKey.isEmpty()) {
                    OpenInWatchEvent openInWatchEvent = new OpenInWatchEvent(friendKey);
                    EventBus.getDefault().postSticky(openInWatchEvent);

                }
            } catch (SecurityException e) {
            } catch (IllegalArgumentException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Sent even when no friend key was found or the lookup threw; in that case the control
            // opens on its list without jumping to a story.
            this.sendBroadcast(showMsgIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
        } else if("action_3".equals(action)) {
            // action_3 is not declared in the source registration; here it only shows a toast.
            Toast.makeText(this, "Action 3", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Opens MainActivity on the event's story when friend_key is set, and plain MainActivity
     * otherwise; the two branches differ only in the story_id extra.
     */
    public void doAction1 (final int uid){
        Cursor cursor = null;
        String friendKey = "";

        try {
            cursor = getContentResolver().query(b.a_3, null,
                    "_id = " + uid, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                friendKey = cursor
                        .getString(cursor
                                .getColumnIndex("friend_key"));
            }

            Intent activity = new Intent(getApplicationContext(), MainActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!friendKey.isEmpty()) {
                activity.putExtra("story_id", friendKey);
                getApplicationContext().startActivity(activity);
            }
            else{
                getApplicationContext().startActivity(activity);
            }

        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the event's friend_key and hands it to CircaIntentService with action "follow"; an
     * empty key is sent as it is.
     */
    public void doAction2 (final int uid){
        Cursor cursor = null;
        String friendKey = "";

        try {
            cursor = getContentResolver().query(b.a_3, null,
                    "_id = " + uid, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                friendKey = cursor
                        .getString(cursor
                                .getColumnIndex("friend_key"));
            }

            Intent service = new Intent(getApplicationContext(), CircaIntentService.class);
            String action = "follow";
            service.putExtra("id", friendKey);
            service.putExtra("action", action);
            getApplicationContext().startService(service);

        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Like doAction1, but it always adds story_id, even when the key is empty.
     */
    public void doAction3 (final int uid){
        Cursor cursor = null;
        String friendKey = "";

        try {
            cursor = getContentResolver().query(b.a_3, null,
                    "_id = " + uid, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                friendKey = cursor
                        .getString(cursor
                                .getColumnIndex("friend_key"));
            }

            Intent activity = new Intent(getApplicationContext(), MainActivity.class);
            activity.putExtra("story_id", friendKey);
            activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(activity);

        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
