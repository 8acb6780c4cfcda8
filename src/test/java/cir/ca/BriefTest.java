/*
 * Robolectric tests of the brief screen against a local server. Each test starts the server and
 * MainActivity fresh and reads the server's own data through CircaRestClient to know what to
 * expect. It then opens the brief from the drawer and checks the shown text, the intents and
 * services that taps start, and what the server holds afterwards. Some tests replace the server
 * with a JDK HttpServer on the same port to send a chosen answer. The main looper is idled by
 * hand, and background loading is awaited by polling.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.support.v7.widget.Toolbar;

import cir.ca.events.RefreshEvent;
import cir.ca.events.ShowBannerEvent;
import cir.ca.services.CircaIntentService;
import cir.ca.services.CircaReadStoryIntentService;
import cir.ca.services.CircaRestClient;
import cir.ca.services.UserService;
import cir.ca.utils.TimeUtils;


import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BriefTest {
    private LocalServer server;
    private Application app;
    private String token;
    private ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        // The server is started before the activity because setting up the activity already talks
        // to it.
        server = StartApp.startLocalServer();
        app = RuntimeEnvironment.getApplication();
        // The main screen signs the new user in as a guest and loads the server's sections.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        StartApp.settle(controller.get(), 6);
        // The token is read only after settle, once the guest sign-in made during setup has stored
        // it.
        token = UserService.getAuthToken(app);
        StartApp.noImageHosts();
    }

    @After
    public void stop() {
        // controller is null when start failed before building the activity; the check keeps that
        // first failure from being hidden by another one here.
        if (controller != null) {
            controller.close();
        }
        server.stop();
    }

    /** The brief loads on a background thread; the main looper runs until it is shown. */
    private void idleUntilLoaded(MainActivity activity) throws Exception {
        // Up to 500 rounds of idling and a 10 ms sleep, roughly 5 s, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View progress = activity.findViewById(R.id.mProgress);
            // A missing progress view counts as not loaded; loaded needs the progress view gone
            // and at least one child in the content.
            if (progress != null && progress.getVisibility() == View.GONE && content(activity).getChildCount() > 0) {
                return;
            }
            // The sleep gives the background loading thread time to run between idles of the main
            // looper.
            Thread.sleep(10);
        }
        throw new AssertionError("the brief did not load");
    }

    /** The reader taps the drawer's Wire row, which shows the brief. */
    private MainActivity openBrief() throws Exception {
        // Position 1 of the drawer list is the Wire row; the click is delivered without a row
        // view.
        MainActivity activity = controller.get();
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        idleUntilLoaded(activity);
        return activity;
    }

    private static ViewGroup content(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.content_container);
    }

    private static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Collects depth-first, children in index order, so the texts come in layout order.
        collect(view, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // isShown is false for a view that is hidden or has a hidden parent, so only visible text
        // is compared.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /**
     * Unlike texts, this returns every view with the id, hidden or not and of any type.
     */
    private static List<View> views(View view, int id) {
        List<View> views = new ArrayList<>();
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return views;
    }

    private JSONArray wire(String... params) throws Exception {
        // The auth token always comes first, followed by any extra name/value pairs, as in
        // wire("mode", "updates").
        List<Object> args = new ArrayList<Object>(Arrays.asList("auth_token", token));
        args.addAll(Arrays.asList(params));
        // Returns only the data.items array of the server's answer.
        return new CircaRestClient(app).requestJson("story/wire", args.toArray()).getJSONObject("data").getJSONArray("items");
    }

    private static List<String> headlines(JSONArray items) throws Exception {
        List<String> headlines = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            headlines.add(items.getJSONObject(i).getJSONObject("story").getString("headline"));
        }
        return headlines;
    }

    private Intent startedService(Class<?> service) {
        // Each getNextStartedService call consumes one started intent in start order. Intents
        // before the match are dropped, so a later call finds only services started afterwards.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + service.getSimpleName());
    }

    /** The host, in place of the local server, gives every request this answer. */
    private HttpServer answerInstead(String body) throws Exception {
        // The app still sends to this port, so the new host must take it. The local server is
        // stopped first so the port can be bound again.
        int port = server.port();
        server.stop();
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        host.createContext("/", exchange -> {
            // A length of 0 means a chunked body that ends at close, so a truncated JSON text
            // arrives exactly as given.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body.getBytes("UTF-8"));
            exchange.close();
        });
        host.start();
        return host;
    }

    @Test
    public void showsTheServersBriefWithItsPoints() throws Exception {
        JSONObject second = wire().getJSONObject(1);
        // Following the second story gives the brief updates to count.
        new CircaRestClient(app).followStory(second.getJSONObject("story").getString("_id"));
        // The items are read again after the follow, so the expectations match the server's state
        // when the brief loads.
        JSONArray items = wire();
        MainActivity activity = openBrief();
        View brief = content(activity);

        assertEquals(headlines(items), texts(brief, R.id.splash_title));
        List<String> points = texts(brief, R.id.point_title);
        JSONObject first = items.getJSONObject(0).getJSONArray("points").getJSONObject(0);
        assertTrue(points.contains(first.getJSONObject("data").getString("text")));
        // The followed story's points and its own card are its updates.
        int updates = second.getJSONArray("points").length() + 1;
        // For example, a followed story with 3 points gives "4 Updates to stories you follow".
        assertEquals(Arrays.asList("Your Daily Brief", updates + " Updates to stories you follow"), texts(brief, R.id.headlineLabel));
        assertEquals(Arrays.asList(app.getString(R.string.nag_message2)), texts(brief, R.id.lead));
        assertNotNull(brief.findViewById(R.id.brief_header_message));
    }

    @Test
    public void theLoadMoreRowFetchesTheNextPage() throws Exception {
        List<String> all = headlines(wire());
        // With 4 items per page, the first page shows the first 4 headlines. The test expects
        // brief_header_message only once the last page is shown.
        server.setWireLimit(4);
        MainActivity activity = openBrief();
        assertEquals(all.subList(0, 4), texts(content(activity), R.id.splash_title));
        assertTrue(content(activity).findViewById(R.id.brief_header_message) == null);

        content(activity).findViewById(R.id.load_more_button).performClick();
        idleUntilLoaded(activity);
        // After load more, only the remaining headlines are shown; the first page's cards are no
        // longer in the content.
        assertEquals(all.subList(4, all.size()), texts(content(activity), R.id.splash_title));
        assertNotNull(content(activity).findViewById(R.id.brief_header_message));
    }

    @Test
    public void aCardOpensItsStoryItsPictureAndItsMap() throws Exception {
        // The first story has a live placeholder picture, which opens nothing.
        JSONObject story = wire().getJSONObject(1);
        MainActivity activity = openBrief();
        // Index 1 is the second card. Its click is expected to open StoriesActivity with that
        // story's id and the section "briefs".
        views(content(activity), R.id.point_frame).get(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StoriesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(story.getJSONObject("story").getString("_id"), open.getStringExtra("story_id"));
        assertEquals("briefs", open.getStringExtra("section"));

        // The first story's points: a fact, an event with its map, then a picture.
        List<View> taps = views(content(activity), R.id.share);
        // getNextStartedActivityForResult consumes the started activity, so each tap's intent is
        // read straight after that tap.
        taps.get(0).performClick();
        Intent map = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MapBoxWebActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(10, map.getIntExtra("zoom", 0));
        taps.get(1).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewer.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("url").endsWith("flood-rescue.jpg"));
    }

    @Test
    public void followFromACardReachesTheServer() throws Exception {
        JSONArray items = wire();
        MainActivity activity = openBrief();
        // findViewById returns the first action_follow in the tree, which is the first card's.
        content(activity).findViewById(R.id.action_follow).performClick();

        // Robolectric records started services without running them, so the test runs the follow
        // intent by hand before asking the server.
        Intent follow = startedService(CircaIntentService.class);
        assertEquals("follow", follow.getStringExtra("action"));
        Robolectric.buildIntentService(CircaIntentService.class, follow).create().handleIntent();
        // Only the followed first story is expected in updates mode.
        assertEquals(headlines(items).subList(0, 1), headlines(wire("mode", "updates")));
    }

    @Test
    public void theStoriesReadAreSentAsSeen() throws Exception {
        JSONArray items = wire();
        MainActivity activity = openBrief();
        ScrollView scroll = (ScrollView) activity.findViewById(android.R.id.list);
        // Small steps move the cards through the visible area one after another instead of jumping
        // straight to the end.
        for (int y = 1; y < 3000; y += 40) {
            scroll.scrollTo(0, y);
        }
        // The reader taps the Wire row again, which shows a new brief in place of this one.
        openBrief();

        Intent read = startedService(CircaReadStoryIntentService.class);
        String first = items.getJSONObject(0).getJSONObject("story").getString("_id");
        // The first id sent is expected to be the first story's id with the "_brief" suffix.
        assertEquals(first + "_brief", read.getStringArrayExtra("story_ids")[0]);
        assertTrue(read.hasExtra("furthest"));
        Robolectric.buildIntentService(CircaReadStoryIntentService.class, read).create().handleIntent();
        // Once the read intent has been handled, the server reports the first story as seen.
        assertTrue(wire().getJSONObject(0).getJSONObject("story").getBoolean("seen"));
        // The reader leaves the new brief for the home screen: its summary goes out too.
        controller.pause().stop();
        assertTrue(startedService(CircaReadStoryIntentService.class).hasExtra("furthest"));
    }

    @Test
    public void aBrokenRefreshLeavesTheShownStoriesToBeReportedRead() throws Exception {
        String first = wire().getJSONObject(0).getJSONObject("story").getString("_id");
        MainActivity activity = openBrief();
        // The host breaks off its answer to the brief halfway.
        HttpServer broken = answerInstead("{\"data\":{\"items\":[");
        // The header tap refreshes. idleUntilLoaded still returns because the cards shown before
        // the broken answer remain.
        try {
            content(activity).findViewById(R.id.header_layout).performClick();
            idleUntilLoaded(activity);
        } finally {
            // Stopping in finally frees the port even when the refresh fails.
            broken.stop(0);
        }
        // Clears the services started so far, so the lookup below sees only what is started when
        // the activity stops.
        shadowOf(app).clearStartedServices();
        ScrollView scroll = (ScrollView) activity.findViewById(android.R.id.list);
        for (int y = 1; y < 3000; y += 40) {
            scroll.scrollTo(0, y);
        }
        controller.pause().stop();
        // The first story from before the broken refresh is still expected to be reported as read.
        assertEquals(first + "_brief", startedService(CircaReadStoryIntentService.class).getStringArrayExtra("story_ids")[0]);
    }

    @Test
    public void aFollowedWireCardIsDatedNow() throws Exception {
        JSONObject answer = new CircaRestClient(app).requestJson("story/wire", "auth_token", token);
        // The host sends the first card as a wire card, whose id starts with "w", of a story the reader follows.
        JSONObject wired = answer.getJSONObject("data").getJSONArray("items").getJSONObject(0).getJSONObject("story");
        // Changing the JSON object also changes answer, so the host below sends the edited card.
        wired.put("_id", "w" + wired.getString("_id")).put("followed", true);
        HttpServer host = answerInstead(answer.toString());
        // formatTime shows minutes only, so both the minute at the start and the minute at the end
        // are accepted in case the load crosses a minute boundary.
        long before = System.currentTimeMillis() / 1000;
        try {
            MainActivity activity = openBrief();
            List<String> now = Arrays.asList(TimeUtils.formatTime(before), TimeUtils.formatTime(System.currentTimeMillis() / 1000));
            assertTrue(now.contains(texts(content(activity), R.id.point_date).get(0)));
        } finally {
            host.stop(0);
        }
    }

    /**
     * Collects the SubscriberExceptionEvent that EventBus posts when a subscriber throws, so such
     * failures can be counted.
     */
    public static class Failures {
        final List<SubscriberExceptionEvent> seen = new ArrayList<>();

        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event);
        }
    }

    @Test
    public void aFollowInTheStoryAfterFlingingPastTheLastCardReachesTheBrief() throws Exception {
        MainActivity activity = openBrief();
        views(content(activity), R.id.point_frame).get(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A fast fling jumps at most one card on; twice as many flings as cards go past the last one.
        ScrollView scroll = (ScrollView) activity.findViewById(android.R.id.list);
        int cards = texts(content(activity), R.id.splash_title).size();
        // Each fling is followed by an idle so the scroll's posted work runs before the next one.
        for (int i = 0; i < 2 * cards; i++) {
            scroll.fling(10000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        ActivityController<StoriesActivity> story = Robolectric.buildActivity(StoriesActivity.class, open).setup();
        try {
            // Polls up to 300 times, idling the looper and sleeping 10 ms, until the story's
            // toolbar exists.
            for (int i = 0; i < 300 && story.get().findViewById(R.id.toolbar) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Toolbar toolbar = (Toolbar) story.get().findViewById(R.id.toolbar);
            toolbar.getMenu().performIdentifierAction(R.id.menu_follow, 0);
        } finally {
            // Unregistering and closing the story in finally keep a failure here from leaving a
            // listener on the shared default bus for later tests.
            EventBus.getDefault().unregister(failures);
            story.pause().stop().destroy();
        }
        // The brief behind the story hears the follow too, and none of the bus's listeners fails.
        assertEquals(0, failures.seen.size());
    }

    public static class Banners {
        final List<ShowBannerEvent> shown = new ArrayList<>();

        public void onEvent(ShowBannerEvent event) {
            shown.add(event);
        }
    }

    @Test
    public void offlineARefreshShowsTheBanner() throws Exception {
        MainActivity activity = openBrief();
        Banners banners = new Banners();
        EventBus.getDefault().register(banners);
        try {
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network is how the shadow ConnectivityManager reports being offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            EventBus.getDefault().post(new RefreshEvent());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(banners);
        }
        assertEquals(1, banners.shown.size());
        assertEquals(app.getString(R.string.offline_msg), banners.shown.get(0).text);
        // The banner is expected to name this activity, by its toString, as its root.
        assertEquals(activity.toString(), banners.shown.get(0).root);
    }
}
