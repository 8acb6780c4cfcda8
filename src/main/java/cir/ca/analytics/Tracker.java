/*
 * Process-wide analytics hub: a lazily created singleton holds the application context, a
 * single-thread executor and a Google Analytics tracker, while many static fields carry session
 * counters and launch flags. startSession and endSession nest through sessionDepth. Only the first
 * start opens a session (new id, reset counters, Localytics open, Session Start event), and only
 * the matching last end closes it (duration, Session End event, Localytics close, offline queue
 * start). Every event passes through queueEvent, which enriches Session Start and Session End
 * properties, sends one Google Analytics hit per property, tags Localytics, saves a TrackerTask
 * and starts the offline queue every sixteenth event. All of that runs on the one executor thread,
 * in the order the calls were made.
 */
package cir.ca.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import cir.ca.events.RefreshEvent;
import cir.ca.models.KeyValue;
import cir.ca.models.TrackerTask;
import cir.ca.services.CircaOfflineQueue;
import cir.ca.services.CommuteService;
import cir.ca.services.UserService;
import cir.ca.utils.Config;
import cir.ca.utils.TimeUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.localytics.android.LocalyticsAmpSession;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {

    /**
     * Always the application context, because getInstance passes context.getApplicationContext(),
     * so the singleton holds no activity.
     */
    final Context appContext;
    /**
     * One thread, so queued events, Localytics open and close, and offline-queue starts run one at
     * a time in submission order.
     */
    private Executor executor;
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static Tracker instance;

    private Tracker(Context context) {
        appContext = context;
        executor = Executors.newSingleThreadExecutor();

        tracker = createGoogleTracker(context);
    }

    public static boolean launchedFromLink = false;
    public static boolean resumedFromBackground = false;
    public static int sessionCounter = 0;
    public static boolean pushEnabled = false;
    public static boolean wireLoaded = false;
    public static boolean focusMode = false;
    public static boolean hybridMode = false;
    public static int pageCount = 0;
    public static boolean notificationShown = false;
    public static boolean ratingPrompted = false;
    public static int cardCount = 0;
    public static boolean openedFromPush = false;
    public static boolean openedFromNotification = false;
    public static boolean openedFromOrganic = false;
    public static boolean dailyDeliverChanged = false;
    public static boolean commuteActive = false;


    /**
     * startSession resets storiesRead, finalWireCount, shareCount, storiesFollowed and
     * followedCount; storyCount is not reset there.
     */
    public static int storiesRead = 0;
    public static int finalWireCount = 0;
    public static int shareCount = 0;
    public static int storyCount = 0;
    public static int storiesFollowed = 0;
    public static int followedCount = 0;

    public static boolean debugEnabled = false;


    public static void endSession(Context context) {
        context = context.getApplicationContext();
        // Clamping at zero keeps an unmatched endSession harmless: from depth 0 an end gives -1,
        // which is clamped to 0, so the next start still reaches 1 and opens a session.
        getInstance(context).sessionDepth--;
        if (getInstance(context).sessionDepth < 0) {
            getInstance(context).sessionDepth = 0;
        }
        // sessionEnded blocks a second close when the depth drops back to zero before startSession
        // has reset the flag.
        if (getInstance(context).sessionDepth == 0 && !sessionEnded) {
            sessionEnded = true;
            sessionActive = false;
            getInstance(context).sessionDuration = System.currentTimeMillis() - getInstance(context).sessionStartTime;

            // queueEvent captures sessionId at call time, so Session End is queued while the id is
            // still set, and clearing it afterward makes the next session or event take a new
            // token.
            getInstance(context).queueEvent("Session End", new JSONObject());
            getInstance(context).sessionId = null;

            // The Localytics session is opened and closed on the executor, so Session End is tagged first
            getInstance(context).executor.execute(new Runnable() {
                @Override
                public void run() {
                    if(localyticsSession != null) {
                        localyticsSession.upload();
                        localyticsSession.close();
                        localyticsSession = null;
                    }
                }
            });
            // Each session end pushes stored events to the offline queue regardless of
            // pendingEventCount.
            getInstance(context).startOfflineQueue();
        }
    }

    /**
     * These flags are static while sessionDepth is an instance field; startSession and endSession
     * always flip the two flags together.
     */
    private static boolean sessionActive = false;
    private static boolean sessionEnded = false;

    public static void startSession(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        getInstance(applicationContext).sessionDepth++;
        // Only the outermost start, with depth going from 0 to 1, opens a session; nested starts
        // only raise the count.
        if (getInstance(applicationContext).sessionDepth == 1 && !sessionActive) {
            // An id that is already set, for example by an event logged before the session began,
            // is kept for the session.
            if(getInstance(applicationContext).sessionId == null){
                getInstance(applicationContext).sessionId = Config.randomToken();
            }

            sessionActive = true;
            sessionEnded = false;
            finalWireCount = 0;
            storiesRead = 0;
            shareCount = 0;
            storiesFollowed = 0;
            followedCount = 0;

            getInstance(applicationContext).sessionStartTime = System.currentTimeMillis();

            getInstance(applicationContext).executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The Localytics session is created with the caller's context, not the
                    // application context.
                    localyticsSession = new LocalyticsAmpSession(context);
                    localyticsSession.open();
                    localyticsSession.upload();
                }
            });

            // Logged after the Localytics open task was submitted, so on the executor the session
            // exists by the time Session Start is tagged.
            logEvent(applicationContext, "Session Start", new JSONObject());
        }
    }

    public static void dispatchOfflineQueue(Context context, String activityName) {
        getInstance(context).startOfflineQueue();
    }

    public static com.google.android.gms.analytics.Tracker createGoogleTracker(Context context){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // With dry run off, hits are actually sent to Google Analytics.
        analytics.setDryRun(false);
        return analytics.newTracker("UA-XXXXXXXX-X");
    }

    private com.google.android.gms.analytics.Tracker tracker;

    private static LocalyticsAmpSession localyticsSession;

    public static boolean upgraded = false;
    public static boolean firstLaunch = false;
    public static boolean backgroundOpen = false;

    public static void logEvent(final Context context, final String eventName, final JSONObject properties) {
        getInstance(context).queueEvent(eventName, properties);
    }

    /**
     * Changed only by queueEvent's task, which runs on the executor thread.
     */
    public int pendingEventCount = 0;

    /**
     * Package-private; set lazily by queueEvent or startSession and cleared by endSession.
     */
    String sessionId = null;

    private void queueEvent(final String eventName, final JSONObject properties) {
        if(sessionId == null){
            sessionId = Config.randomToken();
        }
        // The id is captured on the calling thread, so an event queued just before endSession
        // clears the id still carries the old session's id when it runs later.
        final String eventSessionId = sessionId;

        executor.execute(new Runnable() {

            @Override
            public void run() {

                TrackerTask task = new TrackerTask();

                if(eventName.equals("Session End")){

                    // props is the caller's JSONObject, so these puts also add keys that the loop
                    // below turns into hits.
                    JSONObject props = properties;
                    String parameters = "{}";
                    try {

                        // The duration is reported in whole seconds: 95,400 ms becomes 95.
                        props.put("Duration", sessionDuration / 1000);
                        props.put("Stories Read", storiesRead);
                        props.put("Final Wire Count", finalWireCount);
                        props.put("Stories Followed", storiesFollowed);
                        props.put("Stories Shared", 0);
                        parameters = props.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    task.properties = parameters;
                } else if(eventName.equals("Session Start")){
                    JSONObject props = properties;

                    try {
                        // No stored prev_version means an install; a stored one that differs from
                        // the current versionCode means an upgrade; an equal one adds no
                        // Install/Upgrade key.
                        String installVersion = KeyValue.get("prev_version");
                        PackageInfo info;
                        info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        String version = info.versionCode + "";

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

                        if(installVersion == null){
                            props.put("Install/Upgrade", "Install");
                            KeyValue.put("prev_version", version);
                        } else if (!installVersion.equals(version)){
                            // Upgrades from version 173 or older get the hybrid layout
                            if(Integer.parseInt(installVersion) <= 173){
                                prefs.edit().putBoolean("focus", false).putBoolean("hybrid", true).commit();
                                EventBus.getDefault().post(new RefreshEvent());
                            }
                            props.put("Install/Upgrade", "Upgrade");
                            KeyValue.put("prev_version", version);
                        }

                        // The checks run in order, so notification wins over push, push over
                        // organic, and background applies only when none of the others is set;
                        // with no flag set, no Source is added.
                        if(openedFromNotification){
                            props.put("Source", "push");
                            props.put("State Of Open", "cold");
                        } else if(openedFromPush){
                            props.put("Source", "push");
                            props.put("State Of Open", "cold");
                        } else if(openedFromOrganic){
                            props.put("State Of Open", "cold");
                            props.put("Source", "organic");
                        } else if(backgroundOpen){
                            props.put("Source", "background");
                            props.put("State Of Open", "background");
                        }

                        // A missing preference counts as on, so Push Permission Changed is true
                        // only when push_followed_app is stored as false.
                        boolean permSwitch = prefs.getBoolean("push_followed_app", true);
                        props.put("Push Permission Changed", !permSwitch);

                        String parameters = props.toString();
                        task.properties = parameters;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        // After any failure task.properties stays unset for Session Start, but the
                        // event is still sent, tagged and saved below.
                        e.printStackTrace();
                    }
                } else {
                    task.properties = properties.toString();
                }

                task.eventName = eventName;
                task.sessionId = eventSessionId;

                String value = "";
                // Reads the properties after the enrichment above, so Session Start and Session
                // End hits include the added keys.
                Iterator<String> iterator = properties.keys();

                HashMap<String, String> props = new HashMap<String, String>();

                while(iterator.hasNext()){
                    String key = iterator.next();

                    try {
                        value = properties.get(key) + "";
                        props.put(key, value);
                        // One Google Analytics hit per key, with the key as action and its string
                        // form as label; an event without properties sends no hit and, through the
                        // empty check in sendLocalyticsEvent, no Localytics event.
                        sendAnalyticsHit(eventName, key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                sendLocalyticsEvent(eventName, props);

                task.save();
                // Hand stored events to the offline queue every 16 events
                pendingEventCount++;
                if (pendingEventCount >= 16) {
                    // The counter resets before the queue starts, so the next batch counts from
                    // zero; endSession starts the queue without touching this counter.
                    pendingEventCount = 0;
                    startOfflineQueue();

                }
            }
        });
    }

    /**
     * Session End hits carry four custom dimensions (followed stories, registration month, user
     * type, screen size); all other events send only category, action and label.
     */
    public final void sendAnalyticsHit(final String eventName, String key, String value){
        if(eventName != null){
            if(eventName.equals("Session End")) {

                WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                int width = size.x;
                int height = size.y;
                String userType = "normal";
                String regDate = KeyValue.get("reg_date");

                // The first Session End hit stores the current year and month as reg_date, and
                // later hits reuse that stored value.
                if(regDate == null) {
                    regDate = TimeUtils.formatYearMonth(System.currentTimeMillis());
                    KeyValue.put("reg_date", regDate);
                }

                String type = UserService.getUserType(appContext);

                // When UserService returns no type, the Session End hit is not sent; "guest" maps
                // to guest, and any other type to normal.
                if(type != null){

                    String hitUserType = type != null && type.equals("guest") ? "guest" : userType;

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(eventName)
                            .setAction(key)
                            .setCustomDimension(1, "" + storiesFollowed)
                            .setCustomDimension(2, regDate)
                            .setCustomDimension(3, hitUserType)
                            .setCustomDimension(4, width + "x" + height)
                            .setLabel(value).build());
                }

            } else {
                tracker.send(new HitBuilders.EventBuilder().setCategory(eventName).setAction(key).setLabel(value).build());
            }
        }
    }

    private long sessionStartTime;
    /**
     * Set in endSession just before Session End is queued, and read by the executor task that
     * builds that event.
     */
    long sessionDuration;

    public final void startOfflineQueue(){
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Intent service = new Intent(appContext, CircaOfflineQueue.class);
                appContext.startService(service);
                Intent commuteIntent = new Intent(appContext, CommuteService.class);
                final PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, commuteIntent, 0);
                final AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                // Starts CircaOfflineQueue, then cancels any CommuteService alarm that matches
                // this PendingIntent (request code 0, no flags).
                alarmManager.cancel(pendingIntent);
            }
        });
    }

    /**
     * Counts startSession calls not yet matched by endSession, across all activities.
     */
    private int sessionDepth = 0;

    public final void sendLocalyticsEvent(final String eventName, final HashMap<String, String> properties){
        try{
            // Skips the event when no Localytics session is open, such as before the executor has
            // run the open task or after the close.
            if(localyticsSession != null && !properties.isEmpty()) {
                if(eventName.equals("Session End")) {
                    // Before Session End is tagged, Localytics dimension 0 is set to the user
                    // type.
                    localyticsSession.setCustomDimension(0, UserService.getUserType(appContext));
                    localyticsSession.tagEvent(eventName, properties);
                }
                else {
                    localyticsSession.tagEvent(eventName, properties);
                }
            }
        }catch (Exception e){
        }


    }

    public static void logCardEvent(String eventName, Context context, String locationSeen, int position,
                                    boolean actionTaken, String cardType, boolean rating, String daily){
        // Card details become ordinary event properties; a JSONException drops the whole event
        // instead of logging it partly.
        JSONObject properties = new JSONObject();
        try {
            properties.put("Location Seen", locationSeen);
            properties.put("Position", position);
            properties.put("Card Type", cardType);
            properties.put("Action Taken", actionTaken);
            properties.put("Rating Ask", rating);
            properties.put("Daily Deliver Time Changed", daily);
            Tracker.logEvent(context, eventName, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker(context.getApplicationContext());
        }
        return instance;
    }
}
