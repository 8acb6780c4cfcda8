/*
 * Drives story pages end to end against the local server. Each test starts as a new user with
 * every image download failing, launches the main screen so that it signs a guest in and fills its
 * list, taps a row and opens the StoriesActivity that the tap started. A page is found by walking
 * fragment managers for the AltStoryFragment whose position argument matches the pager's current
 * item, and its rows and texts are read from its content container. waitFor pumps the main looper
 * until a condition holds. Every screen opened through show or launch is kept in a static list
 * that @After closes before it stops the server. Server state is read straight from its feed,
 * database state through ActiveAndroid selects.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import cir.ca.adapters.DrawerAdapter;
import cir.ca.fragments.AltStoryFragment;
import cir.ca.fragments.MapBoxNative;
import cir.ca.fragments.StoriesFragment;
import cir.ca.models.StoryLine;
import cir.ca.models.StoryPoint;
import cir.ca.models.Sturb;
import cir.ca.services.CircaIntentService;
import cir.ca.services.CircaReadStoryIntentService;
import cir.ca.services.CircaRestClient;
import cir.ca.views.Scrubber;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.LocalServer;

/**
 * Story pages opened from the main screen's list, against the local server: the app signs a guest
 * in and stores the server's sections and stories itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private LocalServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // noImageHosts runs after startAsNewUser and overrides its loopback-only downloader, so no
        // image loads during these tests.
        server = StartApp.startAsNewUser();
        app = RuntimeEnvironment.getApplication();
        StartApp.noImageHosts();
    }

    /** The screens a test opened, closed after it so that none of them hears the next test's events. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private static <T extends android.app.Activity> T show(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views exist when the
        // caller reads them.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void stop() {
        // The list is static and JUnit makes a new instance for each test, so it is cleared here;
        // otherwise the next test would destroy these screens again.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        // Stopped only after the screens are closed, so none of them is still reading from it.
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 600 rounds: idleFor advances the paused main looper's clock by 20 ms and runs what
        // comes due, delayed posts included, and the 10 ms sleep gives background threads real
        // time. Exceptions thrown by the condition end the wait at once.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The ids of the section's stories that the server answers the user, those with the flag set. */
    private List<String> served(String section, String flag) throws Exception {
        // Calls the feed as the signed-in user, with the token the client keeps statically, and
        // reads data.stories.
        JSONArray stories = new CircaRestClient(app).requestJson("story/feed", "auth_token=" + CircaRestClient.getAuthToken() + "&section=" + section)
                .getJSONObject("data").getJSONArray("stories");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < stories.length(); i++) {
            // A story without the key counts as having it set; passing null as the flag takes
            // every story, as the follow test does.
            if (stories.getJSONObject(i).optBoolean(flag, true)) ids.add(stories.getJSONObject(i).getString("_id"));
        }
        return ids;
    }

    /**
     * The main screen as the launcher opens it: it signs a guest in unless someone is, stores the
     * server's sections, and its list the section's stories.
     */
    private static MainActivity launch() throws Exception {
        ActivityController<MainActivity> main = StartApp.launch();
        opened.add(main);
        // More than one child means the featured row and at least one more row are laid out.
        waitFor(() -> list(main.get()).getChildCount() > 1);
        return main.get();
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.story_list);
    }

    /** Taps the first row of the list, the featured story, and gives the screen it starts. */
    private static Intent tapFirstStory(MainActivity main) {
        // The click starts an activity that Robolectric records instead of launching;
        // getNextStartedActivity removes that record and gives null if the tap started nothing.
        list(main).getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static StoriesActivity openFromList() throws Exception {
        return open(tapFirstStory(launch()));
    }

    private static StoriesActivity open(Intent intent) throws Exception {
        // Fails early if the tap started a different screen.
        assertEquals(StoriesActivity.class.getName(), intent.getComponent().getClassName());
        final StoriesActivity activity = show(StoriesActivity.class, intent);
        // Until the story comes, the page has two rows: the header and a card in place of the points.
        waitFor(() -> page(activity) != null && rows(page(activity)).getChildCount() > 2);
        return activity;
    }

    private static ViewPager pager(StoriesActivity activity) {
        return (ViewPager) activity.findViewById(R.id.story_pager);
    }

    /** The story page shown. */
    private static View page(StoriesActivity activity) {
        // Looks for the page at the pager's current item, e.g. 3 after setCurrentItem(3).
        return page(activity.getSupportFragmentManager(), pager(activity).getCurrentItem());
    }

    private static View page(FragmentManager manager, int position) {
        // A null list of fragments is treated as empty.
        for (Fragment f : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            // Only pages with a view are matched, so a page the pager has not created yet, or has
            // already torn down, is skipped.
            if (f instanceof AltStoryFragment && f.getView() != null && f.getArguments().getInt("position") == position) {
                return f.getView();
            }
            // Null entries and fragments that are not added are passed over; added fragments are
            // searched in their own child managers, since a page may sit inside another fragment.
            View inner = f == null || !f.isAdded() ? null : page(f.getChildFragmentManager(), position);
            if (inner != null) return inner;
        }
        return null;
    }

    private static ViewGroup rows(View page) {
        return (ViewGroup) page.findViewById(R.id.content_container);
    }

    /** The row of the page that holds the text. */
    private static View row(View page, String text) {
        // Gives the first row that shows the text exactly, after the trimming done in texts.
        ViewGroup rows = rows(page);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row with " + text);
    }

    private static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        // No-break spaces become plain spaces and the text is trimmed, so comparisons with plain
        // strings match; unlike StartApp.texts, empty texts are kept. Children of a hidden group
        // are visited but fail isShown, so they add nothing.
        if (view instanceof TextView && view.isShown()) all.add(((TextView) view).getText().toString().replace('\u00a0', ' ').trim());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    private void runStartedService(Class<?> service) {
        Intent intent;
        // Drains recorded starts until one of the wanted service; starts of other services ahead
        // of it are consumed and lost. Only the first matching start is run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                if (service == CircaIntentService.class) {
                    Robolectric.buildIntentService(CircaIntentService.class, intent).create().handleIntent();
                } else {
                    Robolectric.buildIntentService(CircaReadStoryIntentService.class, intent).create().handleIntent();
                }
                return;
            }
        }
        // No matching start was recorded.
        fail("not started: " + service.getSimpleName());
    }

    @Test
    public void aStoryOpenedFromTheListShowsItsPointsFromTheServer() throws Exception {
        View page = page(openFromList());
        // The featured story, the first row of the list.
        assertEquals("Leaders meet for climate summit", title(page));
        List<String> shown = texts(rows(page));
        for (String text : new String[] {"Delegates from forty countries gather to agree on emission targets.",
                "The summit opens on Tuesday and runs for three days.", "40 countries have sent delegations.",
                "We cannot wait another decade.", "Ana Ruiz", "Geneva", "Delegates arrive at the hall.",
                "River floods force evacuations", "Summit agenda", "CITATION"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // Opening the story stored its StoryLine, with the checksum filled in.
        assertNotNull(((StoryLine) new Select().from(StoryLine.class).where("story_id = ?", "101").executeSingle()).checksum);
    }

    @Test
    public void pagingShowsTheNextStoryThenTheLoadMorePageLoadsTheNextPageOfTheSection() throws Exception {
        // The server answers pages of 4 stories; the reader switches Technology off in Customize.
        server.setFeedLimit(4);
        // Turning on editing makes the drawer's rows show checkboxes; clicking the checkbox of row
        // 2 switches that section off, and the list is refilled without it.
        MainActivity main = launch();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        DrawerAdapter customize = (DrawerAdapter) drawer.getAdapter();
        customize.editing = true;
        customize.getView(2, null, drawer).findViewById(R.id.checkBox).performClick();
        waitFor(() -> list(main).getChildCount() > 1);
        // The featured story, the first page's four stories and the load-more page.
        StoriesActivity activity = open(tapFirstStory(main));
        final ViewPager pager = pager(activity);
        // Six pages are counted before any page is fetched past the first.
        assertEquals(6, pager.getAdapter().getCount());

        // Page 1 is the first story of the section after the featured one.
        pager.setCurrentItem(1);
        waitFor(() -> page(activity) != null && rows(page(activity)).getChildCount() > 2);
        assertEquals("River floods force evacuations", title(page(activity)));

        // Page 5 is the load-more page; showing it makes the adapter fetch the next page, and the
        // wait ends once it holds more than the first page's 4 stories.
        pager.setCurrentItem(5);
        waitFor(() -> ((StoriesFragment.StoryAdapter) pager.getAdapter()).getSturbCount() > 4 && rows(page(activity)).getChildCount() > 2);
        // The next page's first story, in Technology only, is left out: its next story takes the page.
        assertEquals("Study links sleep and memory", title(page(activity)));
        // The pager still counts 6 pages after the next page is loaded.
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void followThenUnfollowFromThePageReachTheServerAndTheFollowedList() throws Exception {
        StoriesActivity activity = openFromList();
        Toolbar toolbar = (Toolbar) page(activity).findViewById(R.id.toolbar);

        // The follow action starts CircaIntentService, which only runs when the test runs it.
        toolbar.getMenu().performIdentifierAction(R.id.menu_follow, 0);
        runStartedService(CircaIntentService.class);
        // The server now lists story 101 for the user's followed section, and the database holds a
        // followed Sturb row with filtered 0.
        assertEquals(List.of("101"), served("_followed", null));
        Sturb followed = new Select().from(Sturb.class).where("section = ? AND filtered = ?", "_followed", 0).executeSingle();
        assertEquals("101", followed.story_id);

        // A second tap on the same item asks for confirmation before unfollowing.
        toolbar.getMenu().performIdentifierAction(R.id.menu_follow, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unfollow Story", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm click posted, which starts the service run next.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(CircaIntentService.class);
        assertTrue(served("_followed", null).isEmpty());
        // The followed row is gone from the database as well as from the server.
        assertNull(new Select().from(Sturb.class).where("section = ?", "_followed").executeSingle());
    }

    @Test
    public void aStoryShownIsMarkedReadOnTheServerAndItsBadgeLeavesTheList() throws Exception {
        // An account that followed the story elsewhere signs in on this phone.
        new CircaRestClient(app).requestJson("auth/register", "email=ann%40example.com&password=pw1&name=Ann");
        StartApp.signIn("ann@example.com", "pw1");
        new CircaRestClient(app).requestJson("story/follow", "auth_token=" + CircaRestClient.getAuthToken() + "&story_id=101");
        openFromList();
        // Waits until the stored Sturb for story 101 is marked read.
        waitFor(() -> ((Sturb) new Select().from(Sturb.class).where("story_id = ?", "101").executeSingle()).isRead);
        // The badge count of the followed story is cleared once it is read.
        assertEquals(0, ((Sturb) new Select().from(Sturb.class).where("story_id = ?", "101").executeSingle()).badge);

        runStartedService(CircaReadStoryIntentService.class);
        // The read state reaches the server only when the queued read service runs.
        assertTrue(served("all", "read").contains("101"));
    }

    @Test
    public void offlineThePageSaysSoAndShowsWhatItHas() throws Exception {
        MainActivity main = launch();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        final StoriesActivity activity = show(StoriesActivity.class, tapFirstStory(main));
        // Exactly two rows means the header and the card that stands in for the points not stored.
        waitFor(() -> page(activity) != null && rows(page(activity)).getChildCount() == 2);
        // The banner fragment is found by its tag and has to be visible.
        Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("banner");
        assertFalse(banner.isHidden());
        assertEquals("Offline Access", ((TextView) banner.getView().findViewById(R.id.text_view)).getText().toString());
        assertEquals("Leaders meet for climate summit", title(page(activity)));
        assertTrue(texts(rows(page(activity))).contains(app.getString(R.string.story_not_stored)));
    }

    @Test
    public void aStoryTheServerCannotAnswerSaysSo() throws Exception {
        MainActivity main = launch();
        // Stopped after the list has loaded, so the list is there but the story request fails.
        server.stop();
        final StoriesActivity activity = show(StoriesActivity.class, tapFirstStory(main));
        // Looked up right after the screen opens; the wait ends once the failed request has shown
        // it.
        Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("banner");
        waitFor(() -> !banner.isHidden());
        assertEquals("Offline Access", ((TextView) banner.getView().findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void shareOpensTheChooserWithTheHeadlineAndShortLink() throws Exception {
        StoriesActivity activity = openFromList();
        // The share button sits in the page's first row, the header.
        rows(page(activity)).getChildAt(0).findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the headline, two spaces, the short link and a trailing space.
        assertEquals("Leaders meet for climate summit  http://stories.example/s/a101 ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageAMapAndABridgeOpenFromThePage() throws Exception {
        StoriesActivity activity = openFromList();
        View page = page(activity);

        // The image point's share view opens ImageViewer with the image's URL as the url extra.
        row(page, "Delegates arrive at the hall.").findViewById(R.id.share).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertTrue(image.getStringExtra("url").endsWith("summit-delegates.jpg"));
        ImageViewer viewer = show(ImageViewer.class, image);
        assertEquals("CC BY-ND WikiCommons", ((TextView) viewer.findViewById(R.id.attribution_view)).getText().toString());
        assertNotNull(viewer.findViewById(R.id.image_view));

        // The place point opens the map with latitude 46.2044, zoom 12 and a marker.
        row(page, "Geneva").findViewById(R.id.share).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(46.2044f, map.getFloatExtra("lat", 0), 0.0001f);
        assertEquals(12, map.getIntExtra("zoom", 0));
        assertTrue(map.getBooleanExtra("marker", false));
        MapBoxWebActivity mapScreen = show(MapBoxWebActivity.class, map);
        // The map screen holds MapBoxNative under the tag web.
        assertTrue(mapScreen.getSupportFragmentManager().findFragmentByTag("web") instanceof MapBoxNative);
        assertNotNull(mapScreen.findViewById(R.id.map_view));

        ((View) row(page, "River floods force evacuations").findViewById(R.id.bridge_headline).getParent()).performClick();
        // The bridge row starts another StoriesActivity; open checks its class and waits for its
        // points.
        Intent bridge = shadowOf(activity).getNextStartedActivity();
        View bridged = page(open(bridge));
        assertEquals("River floods force evacuations", title(bridged));
    }

    @Test
    public void aGraphicImageIsCoveredUntilTappedAndTheTapIsKept() throws Exception {
        StoriesActivity activity = openFromList();
        // The featured story, then the section's stories in the server's order: the battery story
        // is the fourth page.
        pager(activity).setCurrentItem(3);
        waitFor(() -> page(activity) != null && rows(page(activity)).getChildCount() > 2);
        // A graphic image is covered by the panel_close view until it is tapped.
        View curtain = page(activity).findViewById(R.id.panel_close);
        assertTrue(curtain.isShown());
        curtain.performClick();
        // The tap is kept in the database: point p1033 is no longer marked graphic.
        StoryPoint point = new Select().from(StoryPoint.class).where("point_id = ?", "p1033").executeSingle();
        assertFalse(point.isGraphic);
    }

    @Test
    public void theScrubberFollowsThePointsAsThePageScrolls() throws Exception {
        StoriesActivity activity = openFromList();
        View page = page(activity);
        ScrollView scroll = (ScrollView) page.findViewById(android.R.id.list);
        Scrubber scrubber = (Scrubber) page.findViewById(R.id.scrub);
        // -1 means no point is selected before scrolling.
        assertEquals(-1, scrubber.getSelectedPoint());
        // Scrolls down in 40 px steps, up to 3000, until the scrubber selects point 2 or later.
        for (int y = 0; y < 3000 && scrubber.getSelectedPoint() < 2; y += 40) {
            scroll.scrollTo(0, y);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, scrubber.getVisibility());
        assertTrue(scrubber.getSelectedPoint() >= 2);

        // From the third point shown, dragging along the scrubber to the fourth and back leaves the fourth.
        int spacing = (int) (scrubber.getRadius() * 2 + 13 * app.getResources().getDisplayMetrics().density);
        // The touch starts at startHeight, the top of the scrubber's column of dots.
        scrubber.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, scrubber.startHeight, 0));
        for (int point : new int[] {4, 3}) {
            // The middle of the slot of the 1-based point, e.g. point 4 gives startHeight plus 3.5
            // slots.
            scrubber.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, scrubber.startHeight + spacing * (point - 1) + spacing / 2, 0));
        }
        // After moving to point 4 and back to point 3, the selected point is below 3.
        assertTrue(scrubber.getSelectedPoint() < 3);
    }

    /**
     * A landscape tablet screen, which gives the story screen a side list next to the pager.
     */
    @Config(qualifiers = "w1024dp-h768dp-land")
    @Test
    public void onATabletTheSideListPicksTheStoryOfThePager() throws Exception {
        // The main screen's list on a tablet: a featured story and an even number of stories (6)
        // leave the last row's right-hand story empty.
        launch();
        // The story screen is opened directly for the all section instead of from a tap.
        final StoriesActivity activity = show(StoriesActivity.class, new Intent(app, StoriesActivity.class).putExtra("section", "all"));
        // Waits for the side fragment and for its list to hold more than one row.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("side") != null
                && ((RecyclerView) activity.findViewById(R.id.story_list)).getChildCount() > 1);
        assertEquals(0, pager(activity).getCurrentItem());
        ((RecyclerView) activity.findViewById(R.id.story_list)).getChildAt(1).performClick();
        // Tapping the side list's second row moves the pager to page 1.
        waitFor(() -> pager(activity).getCurrentItem() == 1);
    }
}

