/*
 * Runs the Sony SmartWatch extension end to end inside Robolectric against a local server. host()
 * plays the watch host: it passes an intent to ExtensionReceiver and then delivers the service
 * start that the receiver made to the one SampleExtensionService created in setUp. sent() reads
 * back the extension's replies from the broadcasts Robolectric records. column() reads
 * registrations and notifications from the HostProvider providers. AsyncTasks run on one
 * background thread and Picasso serves locally made bitmaps, so settle() has to run before results
 * are checked. tearDown resets every piece of shared state (sticky events, the Picasso singleton,
 * the auth token) after a last settle.
 */
package cir.ca.wearables.sony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import cir.ca.StartApp;
import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.services.CircaIntentService;
import cir.ca.services.CircaMegaArchivingIntentService;
import cir.ca.services.CircaRestClient;

import com.sonyericsson.extras.liveware.a.a.b;
import com.sonyericsson.extras.liveware.aef.HostProvider;
import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Every host intent carries this package as aha_package_name, and a start request from the
     * extension is expected to be addressed to it.
     */
    private static final String HOST = "com.sonymobile.smartconnect.smartwatch2";

    /** Answers every image address with a picture made here, so no image is fetched. */
    static class LocalImages extends RequestHandler {
        @Override
        public boolean canHandleRequest(Request data) {
            // Only addresses whose scheme is exactly "http" are answered here; any other scheme is
            // left to Picasso's built-in handlers.
            return "http".equals(data.uri.getScheme());
        }

        @Override
        public Result load(Request request, int networkPolicy) {
            // Each image becomes a new 40x40 ARGB bitmap reported as loaded from the network, so
            // Picasso treats it as fetched.
            return new Result(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        }
    }

    private LocalServer server;
    private Application app;
    /**
     * One service instance lives for the whole test; each host() call starts it again with the
     * intent the receiver made.
     */
    private ServiceController<SampleExtensionService> service;
    private ExecutorService background;
    /**
     * Incremented on every host() call, so start ids run 1, 2, 3 and so on.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = StartApp.startAsNewUser();
        app = RuntimeEnvironment.getApplication();
        // The provider is set up under both the registration and the notification authorities, so
        // queries to either one resolve.
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.REGISTRATION);
        Robolectric.setupContentProvider(HostProvider.class, HostProvider.NOTIFICATION);
        service = Robolectric.buildService(SampleExtensionService.class).create();
        background = Executors.newSingleThreadExecutor();
        // AsyncTasks run on this single thread instead of through the paused main looper, which
        // lets settle() wait for them.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Replaces Picasso's private static singleton, so every Picasso lookup in the app gets
        // this builder's instance. tearDown sets it back to null.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton",
                new Picasso.Builder(app).addRequestHandler(new LocalImages()).build());
    }

    @After
    public void tearDown() throws Exception {
        // Background work from the test has to finish before the service is stopped and the shared
        // state is reset under it.
        settle();
        host(ExtensionService.STOP);
        // Sticky events stay in the default bus across tests unless they are removed.
        EventBus.getDefault().removeAllStickyEvents();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        background.shutdownNow();
        server.stop();
        CircaRestClient.clearAuthToken();
    }

    /** Sends one of the host's intents the way the host does, through the app's receiver. */
    private void host(String action, Object... extras) {
        // Extras come as alternating key and value pairs. Integer values go in as int extras and
        // every other value is cast to String. For example ("list_item_position", 2) sets an int
        // extra of 2.
        Intent intent = new Intent(action).putExtra("aha_package_name", HOST);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // The receiver is called directly instead of through a broadcast. Its service start is
        // recorded, and the next line picks that start out and delivers it as a start command.
        new ExtensionReceiver().onReceive(app, intent);
        service.withIntent(started(SampleExtensionService.class)).startCommand(0, ++startId);
    }

    private Intent started(Class<?> serviceClass) {
        Intent intent;
        do {
            // Started services are taken from a queue, so intents for other services that are
            // skipped here are gone for later calls. The result is null when no match remains.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(serviceClass.getName()));
        return intent;
    }

    /** What the extension sent the host with the given action. */
    private List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<Intent>();
        // Broadcasts are never consumed, so the list holds everything sent since the test began,
        // in send order. Tests therefore index by position or take the last item.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Lets the background tasks finish and hands their results to the main thread. */
    private void settle() throws Exception {
        // Three rounds, because work finished on the main thread can queue more background work,
        // such as a thumbnail load after a list item. Each round waits up to 20 seconds and throws
        // if that time runs out.
        for (int i = 0; i < 3; i++) {
            // The empty task can only run after every task queued before it on the single thread,
            // so waiting on it drains the queue.
            background.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(20, TimeUnit.SECONDS);
            // Idling the main looper delivers the finished tasks' results.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String column(Uri uri, String selection, String column) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, null, null);
        try {
            // Only the first matching row is read; the result is null when no row matches.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts the watch's list, which opens the phone app with no stories stored; once the app has
     * signed the guest in, the archive the watch started stores the feed.
     */
    private void openWatch() throws Exception {
        host(ExtensionService.START);
        // The archive start has to be taken here, before the next host() call searches the
        // started-service queue and discards it.
        Intent archive = started(CircaMegaArchivingIntentService.class);
        host(ExtensionService.RESUME);
        // The guest is signed in only after RESUME has found no stories and opened the phone app.
        StartApp.firstStart();
        // The captured archive intent runs synchronously, so the feed is stored before openWatch
        // returns.
        Robolectric.buildIntentService(CircaMegaArchivingIntentService.class, archive).create().handleIntent();
    }

    private static String text(Intent item, int view) {
        // The index is the entry's position in the sent layout data, not a view id; the key is
        // read with its space as it stands.
        return ((Bundle) item.getParcelableArrayExtra("layout_data")[view]).getString("text_from extension");
    }

    @Test
    public void registrationReachesTheHost() {
        host(ExtensionService.REGISTER_REQUEST);

        // All of these are checked against the rows that the register request wrote into the
        // host's tables.
        assertEquals(MainActivity.class.getName(), column(HostProvider.EXTENSIONS, null, "configurationActivity"));
        assertEquals(SampleExtensionService.EXTENSION_KEY, column(HostProvider.EXTENSIONS, null, "extension_key"));
        assertEquals("2", column(HostProvider.API_REGISTRATIONS, null, "controlApiVersion"));
        assertEquals("2", column(HostProvider.API_REGISTRATIONS, null, "notificationApiVersion"));
        assertEquals("ACTION 1", column(HostProvider.SOURCES, null, "action_1"));
        // Registered, the extension greets the user on the watch.
        String source = column(HostProvider.SOURCES, null, "_id");
        assertEquals(source, column(b.a_3, "display_name = 'Launch Newsline'", "sourceId"));
    }

    @Test
    public void storyNotificationOpensTheStoryOnThePhone() {
        host(ExtensionService.REGISTER_REQUEST);
        Wearables.notify(app, "101", "Summit", "World: Leaders meet", "");
        String row = column(b.a_3, "friend_key = '101'", "_id");
        // The notification text "World: Leaders meet" is stored as " Leaders meet": the part up to
        // the colon is dropped and the leading space is kept.
        assertEquals(" Leaders meet", column(b.a_3, "_id = " + row, "message"));

        // The event id must be an int extra, so the row's _id string is parsed first.
        host(ExtensionService.VIEW_EVENT_DETAIL, "action", "action_1", "event_id", Integer.parseInt(row));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("story_id"));
    }

    @Test
    public void watchListShowsTheNewestStoriesWithThumbnails() throws Exception {
        openWatch();
        // The first count sent is the feed's length, 6; a missing extra would read as 0.
        assertEquals(6, sent(ControlExtension.LIST_COUNT).get(0).getIntExtra("list_count", 0));
        for (int position = 0; position < 3; position++) {
            // Only rows 0 to 2 are requested, and their thumbnails arrive through background
            // loads, so settle() is needed before checking.
            host(ExtensionService.LIST_REQUEST_ITEM, "layout_reference", R.id.listView, "list_item_position", position);
        }
        settle();

        // Each row is sent with a placeholder first, then again with its thumbnail, in either order.
        List<Intent> items = sent(ControlExtension.LIST_ITEM);
        // Three requested rows, each sent twice, give 6 items.
        assertEquals(6, items.size());
        String[] headlines = new String[3];
        int thumbnails = 0;
        for (Intent item : items) {
            Bundle image = (Bundle) item.getParcelableArrayExtra("layout_data")[0];
            if (image.getByteArray("data") != null) {
                thumbnails++;
            } else {
                assertNotNull(image.getString("data_uri"));
                // The row's slot comes from list_item_position; an item without that extra would
                // index -1 and throw.
                headlines[item.getIntExtra("list_item_position", -1)] = text(item, 1);
            }
        }
        assertArrayEquals(new String[] {"River floods force evacuations", "Leaders meet for climate summit",
                "New battery design doubles range"}, headlines);
        assertEquals(3, thumbnails);
    }

    /** Opens the list on the watch and taps its second row, the summit. */
    private void openSummit() throws Exception {
        openWatch();
        // Position 1 is the second row of the newest-first feed, the summit story.
        host(ExtensionService.LIST_ITEM_CLICK, "layout_reference", R.id.listView, "list_item_position", 1,
                "click_type", 0);
        settle();
    }

    @Test
    public void chosenStoryIsFetchedAndPagedOnTheWatch() throws Exception {
        openSummit();

        // The third layout sent is the story gallery, after the layouts the list opening sent.
        assertEquals(R.layout.layout_test_gallery, sent(ControlExtension.PROCESS_LAYOUT).get(2).getIntExtra("data_xml_layout", 0));
        // Title card, deck, five points and the captions of the event and the image.
        assertEquals(9, sent(ControlExtension.LIST_COUNT).get(1).getIntExtra("list_count", 0));
        // By the card order above, position 4 is the third of the five points (title 0, deck 1,
        // points 2 to 6).
        host(ExtensionService.LIST_REQUEST_ITEM, "layout_reference", R.id.gallery, "list_item_position", 4);
        List<Intent> pages = sent(ControlExtension.LIST_ITEM);
        // The last list item sent is the reply to this request, because sent() keeps send order.
        assertEquals("\"We cannot wait another decade.\"", text(pages.get(pages.size() - 1), 1));
    }

    @Test
    public void followFromTheWatchStartsTheFollowService() throws Exception {
        openSummit();

        // Menu item 4 is the one that makes the extension start the follow service for the open
        // story.
        host(ExtensionService.MENU_ITEM_SELECTED, "menu_item_id", 4);

        // Skips past any earlier service starts, such as the archive's, to the follow intent.
        Intent follow = started(CircaIntentService.class);
        assertEquals("101", follow.getStringExtra("id"));
        assertEquals("follow", follow.getStringExtra("action"));
    }

    @Test
    public void openOnWatchActionOpensTheStoryWhenTheWatchStarts() throws Exception {
        host(ExtensionService.REGISTER_REQUEST);
        Wearables.notify(app, "101", "Summit", "Leaders meet", "");
        String row = column(b.a_3, "friend_key = '101'", "_id");

        // action_2 sends the host a start request instead of opening the phone. When the watch
        // then starts, the gallery opens on story 101.
        host(ExtensionService.VIEW_EVENT_DETAIL, "action", "action_2", "event_id", Integer.parseInt(row));
        assertEquals(HOST, sent("com.sonyericsson.extras.aef.control.START_REQUEST").get(0).getPackage());
        openWatch();
        // The extra settle lets the chosen story be fetched before its first page is requested.
        settle();

        host(ExtensionService.LIST_REQUEST_ITEM, "layout_reference", R.id.gallery, "list_item_position", 0);
        List<Intent> pages = sent(ControlExtension.LIST_ITEM);
        // View 0 of page 0 holds the story's full headline.
        assertEquals("Leaders meet for climate summit", text(pages.get(pages.size() - 1), 0));
    }

    @Test
    public void watchWithoutStoriesAsksForThePhoneApp() {
        // Without openWatch the guest is never signed in, so no stories are stored.
        host(ExtensionService.START);
        host(ExtensionService.RESUME);

        assertEquals(R.layout.item_gallery_signup, sent(ControlExtension.PROCESS_LAYOUT).get(0).getIntExtra("data_xml_layout", 0));
        // Besides showing the sign-up layout, the extension opens the phone app.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void digestSaysTheThreeNewestHeadlines() throws Exception {
        openWatch();

        // The digest receiver is called directly with its action rather than through a broadcast.
        new WearableDigest().onReceive(app, new Intent("cir.ca.DIGEST"));

        // Headline and summary of each of the three newest stories are joined with no separator,
        // newest first.
        assertEquals("River floods force evacuationsHeavy rain pushed the river over its banks in three towns."
                + "Leaders meet for climate summitDelegates from forty countries gather to agree on emission targets."
                + "New battery design doubles rangeA lab prototype stores twice the energy of current cells.",
                sent("com.her.SAY_SOMETHING").get(0).getStringExtra("say"));
    }
}
