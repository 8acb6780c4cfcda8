/*
 * Exercises the app's intent services, alarms, notifications, analytics queue and push handling
 * against the local server. Robolectric records service starts instead of running them, so the
 * tests find a recorded intent, the last of its kind, and run it by hand; the results are then
 * checked on the server, in the ActiveAndroid tables and in the shadow AlarmManager and
 * NotificationManager. Each test starts as a new user, and tearDown stops the server and drops the
 * token so that the next test starts signed out. signUp registers through the API, then signs in
 * on the sign-in screen as a user would.
 */
package cir.ca.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import cir.ca.StartApp;
import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.SettingsActivity;
import cir.ca.StoriesActivity;
import cir.ca.analytics.Tracker;
import cir.ca.models.KeyValue;
import cir.ca.models.StoryLine;
import cir.ca.models.Sturb;
import cir.ca.models.TrackerTask;
import cir.ca.wearables.sony.ExtensionReceiver;
import cir.ca.wearables.sony.SampleExtensionService;

import com.sonyericsson.extras.liveware.a.a.b;
import com.sonyericsson.extras.liveware.aef.HostProvider;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new user against a fresh server for every test.
        server = StartApp.startAsNewUser();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Drops the static token so the next test does not send this test's session.
        CircaRestClient.clearAuthToken();
    }

    /** Signs up with e-mail on the server and signs in on the sign-in screen. */
    static void signUp(Context context, String email) throws Exception {
        // Registers through the API with the fixed password secret, then signs in on the sign-in
        // screen with the same one.
        new CircaRestClient(context).requestJson("auth/register", "email=" + email + "&password=secret&name=Reader");
        StartApp.signIn(email, "secret");
    }

    /** The last service of the kind that the app started. */
    private Intent started(Class<?> kind) {
        Intent last = null;
        // getAllStartedServices keeps the recorded starts, so this never consumes them; the last
        // start of the kind wins, and none at all fails the test.
        for (Intent intent : shadowOf(app).getAllStartedServices()) if (intent.getComponent().getClassName().equals(kind.getName())) last = intent;
        assertNotNull(kind.getSimpleName() + " started", last);
        return last;
    }

    private void runStarted(Class<? extends IntentService> kind) {
        Robolectric.buildIntentService(kind, started(kind)).create().handleIntent();
    }

    private List<ScheduledAlarm> briefAlarms() {
        // Keeps only the alarms whose saved intent has the brief's SHOW_ALARM action.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream().filter(alarm ->
                "cir.ca.services.action.SHOW_ALARM".equals(shadowOf(alarm.operation).getSavedIntent().getAction())).collect(Collectors.toList());
    }

    static void runArchive(Context context) {
        Intent intent = new Intent(context, CircaMegaArchivingIntentService.class);
        // Calls onHandleIntent directly, which this same-package test can reach, so one archive
        // run happens synchronously.
        Robolectric.buildIntentService(CircaMegaArchivingIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void archivingStoresFullStoriesThatOpenOffline() throws Exception {
        signUp(app, "reader@example.com");
        // The interval is stored in milliseconds as a string: 3600000 is one hour, and it comes
        // back as the alarm's interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("background_check", "3600000").commit();

        runArchive(app);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3600000L, shadowOf(alarms).getNextScheduledAlarm().interval);
        List<Sturb> feed = new Select().from(Sturb.class).where("section = ?", "all").execute();
        // The run stored the 6 stories of the all section.
        assertEquals(6, feed.size());

        // Offline, a run keeps what was stored and each story opens from the database.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No network and no server, so the second run can only keep what was stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        runArchive(app);
        for (Sturb sturb : feed) {
            // Each story opens from the database with its headline and points.
            StoryLine story = new Select().from(StoryLine.class).where("story_id = ?", sturb.story_id).executeSingle();
            assertEquals(sturb.headline, story.headline);
            assertFalse(story.points().isEmpty());
        }
    }

    @Test
    public void invalidTokenSignsInAgainSilently() throws Exception {
        signUp(app, "reader@example.com");
        // The server ends the session, as a sign-out elsewhere does.
        String expired = UserService.getAuthToken(app);
        // Ends the session on the server while the app still holds the old token.
        new CircaRestClient(app).requestJson("auth/logout", "auth_token=" + expired);

        // Launching the main screen queues CommuteService, which finds the token invalid and signs
        // in again.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStarted(CommuteService.class);

        String token = UserService.getAuthToken(app);
        assertNotEquals(expired, token);
        // The new token is the one both UserService and the REST client now use.
        assertEquals(token, CircaRestClient.getAuthToken());
        // The server accepts the new token.
        assertFalse(new CircaRestClient(app).requestJson("auth/validate", "auth_token=" + token).has("error"));
        // The daily configuration was taken too.
        assertEquals(server.baseUrl() + "images/points/", KeyValue.get("points_mobile"));
    }

    @Test
    public void setAlarmWithBriefNotificationsOffCancelsTheAlarm() throws Exception {
        // The first start signs a guest in and queues the services run below.
        StartApp.firstStart();
        runStarted(CommuteService.class);
        runStarted(BriefAlertService.class);
        // The first brief alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, briefAlarms().get(0).interval);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("brief_notifications")).setChecked(false);
        runStarted(BriefAlertService.class);

        // The brief alarm has been cancelled.
        assertTrue(briefAlarms().isEmpty());
    }

    @Test
    public void showAlarmPostsTheBriefNotification() {
        Intent show = new Intent(app, BriefAlertService.class).setAction("cir.ca.services.action.SHOW_ALARM");
        // The show action is handed straight to the service, with no alarm firing first.
        Robolectric.buildIntentService(BriefAlertService.class, show).create().get().onHandleIntent(show);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The brief's notification is posted under R.id.notification_backgroundcheck.
        Notification notification = shadowOf(manager).getNotification(R.id.notification_backgroundcheck);
        assertEquals("Your Daily Brief is ready!", shadowOf(notification).getContentText().toString());
        // Tapping it opens MainActivity with the action briefs.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("briefs", opens.getAction());
    }

    /** Logs an event and has the queue dispatched; answers the queue service the tracker starts. */
    private Intent logAndDispatch() throws Exception {
        // The tracker is a singleton: drop one made for an earlier test's application.
        ReflectionHelpers.setStaticField(Tracker.class, "instance", null);
        Tracker.logEvent(app, "Story Shared", new JSONObject().put("Story", "101"));
        // The dispatch ends in a start of CircaOfflineQueue, looked for below.
        Tracker.dispatchOfflineQueue(app, "test");

        // The tracker stores and dispatches on its own thread.
        Intent started = null;
        // Polls up to 100 times at 50 ms, about 5 s, for the start from the tracker's thread.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(CircaOfflineQueue.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void analyticsQueueReachesTheServerAndEmpties() throws Exception {
        Intent started = logAndDispatch();
        // Runs the queue synchronously against the server.
        Robolectric.buildIntentService(CircaOfflineQueue.class, started).create().get().onHandleIntent(started);

        // The server received the logged event with its property.
        JSONObject event = server.events().get(0);
        assertEquals("Story Shared", event.getString("action"));
        assertEquals("101", event.getString("Story"));
        // The queue's table is empty once the events are sent.
        assertTrue(new Select().from(TrackerTask.class).execute().isEmpty());
    }

    @Test
    public void analyticsQueueKeepsItsEventsWhenTheServerCannotBeReached() throws Exception {
        Intent started = logAndDispatch();
        // The server is stopped before the queue runs, so the send fails.
        server.stop();
        Robolectric.buildIntentService(CircaOfflineQueue.class, started).create().get().onHandleIntent(started);
        // The one event stays stored for a later run.
        assertEquals(1, new Select().from(TrackerTask.class).execute().size());
    }

    @Test
    public void bootReArmsTheArchiveAlarm() {
        // Robolectric delivers the broadcast to the receivers the manifest declares; the idle lets
        // them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm started by boot targets the archiving service, at the hourly interval of
        // 3600000 ms used when no background_check preference is stored.
        assertEquals(CircaMegaArchivingIntentService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(3600000L, alarm.interval);
    }

    @Test
    public void pushMessageNotifiesOfItsStoryOnThePhoneAndTheWatch() throws Exception {
        signUp(app, "reader@example.com");
        // Story 105 is followed on the server before the push arrives.
        new CircaRestClient(app).followStory("105");
        // A watch host registers the extension, as in WatchTest.
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.REGISTRATION);
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.NOTIFICATION);
        new ExtensionReceiver().onReceive(app, new Intent(ExtensionService.REGISTER_REQUEST));
        Robolectric.buildService(SampleExtensionService.class, started(SampleExtensionService.class)).create().startCommand(0, 1);

        // A push for story 105 arrives as a c2dm RECEIVE broadcast; the idle runs its handling.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("story_id", "105")
                .putExtra("title", "Comet").putExtra("message", "Science: First images"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The push title becomes the notification's title.
        assertEquals("Comet", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Tapping the notification opens MainActivity for story 105.
        assertEquals("105", opens.getStringExtra("story_id"));
        From row = new Select().from(cir.ca.models.Notification.class);
        // The app's own Notification table holds a row for the push, whose title holds the story
        // id.
        assertEquals("105", row.<cir.ca.models.Notification>executeSingle().title);
        Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        // Dismissing the notification runs ClearNotificationService, which removes that row.
        Robolectric.buildIntentService(ClearNotificationService.class, dismissed).create().get().onHandleIntent(dismissed);
        assertNull(row.executeSingle());

        // A second message: the user taps it and reads the story, which clears its notification.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("story_id", "101")
                .putExtra("title", "Summit").putExtra("message", "World: Leaders meet"));
        shadowOf(Looper.getMainLooper()).idle();
        // The second notification is posted under tag 101 and id 101.
        Intent tapped = shadowOf(shadowOf(manager).getNotification("101", 101).contentIntent).getSavedIntent();
        // The saved tap intent opens the main screen, which starts the story screen that is built
        // next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        Robolectric.buildActivity(StoriesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Polls up to 200 times at 50 ms until a read service for story 101 has been started.
        for (int i = 0; i < 200 && shadowOf(app).getAllStartedServices().stream().noneMatch(s -> "101".equals(s.getStringExtra("story_id"))
                && s.getComponent().getClassName().equals(CircaReadStoryIntentService.class.getName())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        runStarted(CircaReadStoryIntentService.class);
        // Running the read service removed the story's notification.
        assertNull(shadowOf(manager).getNotification("101", 101));

        // The watch's table holds the first push under key 105.
        Cursor watch = app.getContentResolver().query(b.a_3, null, "friend_key = '105'", null, null);
        assertTrue(watch.moveToFirst());
        // The message kept there is the part of the push message after the colon, its leading
        // space kept: Science: First images gives " First images".
        assertEquals(" First images", watch.getString(watch.getColumnIndex("message")));
        watch.close();

        // The background task service stores the followed story 105 in the followed section.
        runStarted(CircaBackgroundTaskIntentService.class);
        assertEquals("105", new Select().from(Sturb.class).where("section = ?", "_followed").<Sturb>executeSingle().story_id);
    }
}
