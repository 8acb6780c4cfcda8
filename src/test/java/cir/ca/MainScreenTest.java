/*
 * Drives the main screen under Robolectric against a LocalServer that StartApp starts fresh for
 * each test as a new user, covering the feed, drawer sections, search, Customize, date headers,
 * offline banners and signing in and out. Each test launches MainActivity into the shared
 * controller, then polls with shownWhen, shownUntil or banner, because the feed arrives from the
 * server on other threads; each poll settles the screen and reads the texts under main_content.
 * Robolectric only records started activities, so settings screens reached from the menu are built
 * by hand with open and tapRow.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cir.ca.StartApp.launch;
import static cir.ca.StartApp.settle;
import static cir.ca.StartApp.texts;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cir.ca.adapters.DrawerAdapter;
import cir.ca.fragments.NewsListFragment$HybridNewsAdapter;
import cir.ca.models.Filter;
import cir.ca.providers.SearchSuggestProvider;
import cir.ca.services.CircaRestClient;
import cir.ca.services.CircaSettingService;
import cir.ca.services.UserService;

import com.activeandroid.query.Select;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainScreenTest {
    /**
     * The local server this test's app talks to; it is stopped after each test.
     */
    private LocalServer server;
    /**
     * The main screen of the running test. Every test must assign it, because stopServer pauses,
     * stops and destroys it before stopping the server.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startAsNewUser();
    }

    @After
    public void stopServer() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the screen until it shows the text, or 30 s pass; returns what it shows. */
    private static List<String> shownWhen(MainActivity activity, String text) throws InterruptedException {
        return shownUntil(activity, text, true);
    }

    /**
     * Polls up to 600 times with 50 ms sleeps, about 30 s, settling the screen each pass, until
     * the text's presence under main_content equals present; passing false waits for the text to
     * leave. On timeout it returns the last texts read instead of failing, so the caller's own
     * assertion reports the miss.
     */
    private static List<String> shownUntil(MainActivity activity, String text, boolean present) throws InterruptedException {
        List<String> shown = null;
        for (int i = 0; i < 600; i++) {
            settle(activity, 0);
            shown = texts(activity.findViewById(R.id.main_content));
            if (shown.contains(text) == present) break;
            Thread.sleep(50);
        }
        return shown;
    }

    /**
     * Launches the main screen, then delivers a search intent carrying the term as its query, as
     * the system search box would.
     */
    private MainActivity search(String term) throws Exception {
        controller = launch();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term));
        return controller.get();
    }

    /** Taps the settings row with the title, as a user does, and gives the screen it opens. */
    private static ShadowActivity.IntentForResult tapRow(Activity settings, String title) {
        // Walks the settings list by adapter position, skipping category headers, and matches a
        // preference by its title text.
        ListView rows = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof Preference && !(row instanceof PreferenceCategory) && title.equals(String.valueOf(((Preference) row).getTitle()))) {
                rows.performItemClick(null, i, i);
                // A screen started for a result is taken first. Otherwise the plain started intent
                // is wrapped with request code -1 and no extras, so callers always read .intent
                // the same way.
                ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
                return forResult != null ? forResult : new ShadowActivity.IntentForResult(shadowOf(settings).getNextStartedActivity(), -1, null);
            }
        }
        // Reaching here means no row carries that title.
        throw new AssertionError("no row " + title);
    }

    /**
     * Builds the activity class named by the intent's explicit component and runs it through
     * setup. The intent must name a class, as a recorded startActivity intent does.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * A guest sees the feed, signs up through Settings, then logs out from the Account screen and
     * ends as a guest again with the feed still shown.
     */
    @Test
    public void aGuestSignsUpInSettingsFromTheMenuAndSignsOutBackToAGuest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        controller = launch();
        MainActivity activity = controller.get();
        assertTrue(shownWhen(activity, "Leaders meet for climate summit").contains("Leaders meet for climate summit"));
        assertEquals("guest", UserService.getUserType(app));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Activity settings = open(shadowOf(activity).getNextStartedActivity());
        Activity login = open(tapRow(settings, "Sign up or sign in").intent);
        // The account is registered straight over REST, so the login screen only has to sign in.
        new CircaRestClient(app).requestJson("auth/register", "email=ann%40example.com&password=pw1&name=Ann");
        StartApp.signIn(login, "ann@example.com", "pw1");
        assertEquals("circa", UserService.getUserType(app));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Activity account = open(tapRow(open(shadowOf(activity).getNextStartedActivity()), "Account").intent);
        // Log out starts LogoutActivity for a result, and the assertion checks that target before
        // it is run.
        ShadowActivity.IntentForResult logout = tapRow(account, "Log out");
        assertEquals(LogoutActivity.class.getName(), logout.intent.getComponent().getClassName());
        Activity loggedOut = open(logout.intent);
        // Idling the main looper lets LogoutActivity finish its work and set its result code. That
        // code is then fed back to the Account screen by hand, because Robolectric does not route
        // results itself.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(account).receiveResult(logout.intent, shadowOf(loggedOut).getResultCode(), null);
        assertTrue(account.isFinishing());

        // Pausing and resuming makes the main screen react to being signed out. The loop then
        // waits up to 200 passes of 50 ms, about 10 s, while getUserType still returns null.
        controller.pause().resume();
        for (int i = 0; i < 200 && UserService.getUserType(app) == null; i++) {
            settle(activity, 0);
            Thread.sleep(50);
        }
        assertEquals("guest", UserService.getUserType(app));
        assertTrue(shownWhen(activity, "Leaders meet for climate summit").contains("Leaders meet for climate summit"));
    }

    /**
     * The app starts, the account follows story 105 elsewhere, and the user opens Followed Stories
     * from the drawer; returns the texts the list then shows.
     */
    private List<String> showFollowed() throws Exception {
        controller = launch();
        MainActivity activity = controller.get();
        // The feed is waited for first so the drawer and list are loaded before the follow and the
        // tap.
        shownWhen(activity, "Leaders meet for climate summit");
        // The follow goes straight to the server through the REST client, not through the screen,
        // so the app only learns of it when it loads the section.
        new CircaRestClient(RuntimeEnvironment.getApplication()).followStory("105");
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        // Position 2 is the drawer row the comment above calls Followed Stories. The wait ends
        // once the probe story's title appears, or after 30 s.
        return shownWhen(activity, "Probe sends first images from comet");
    }

    /**
     * The followed list holds only the followed story. The drawer row at position 5 shows the
     * technology stories and records 5 as currentSection. The row at position 6 shows a list that
     * includes the followed story again.
     */
    @Test
    public void followedStoriesAndTheServersTopicRowsShowTheirSections() throws Exception {
        List<String> followed = showFollowed();
        MainActivity activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        assertTrue(followed.contains("Probe sends first images from comet"));
        assertFalse(followed.contains("Leaders meet for climate summit"));

        drawer.performItemClick(null, 5, 5);
        List<String> technology = shownWhen(activity, "Chip maker reports record quarter");
        assertTrue(technology.contains("New battery design doubles range"));
        assertFalse(technology.contains("Probe sends first images from comet"));
        assertEquals(5, activity.currentSection);

        drawer.performItemClick(null, 6, 6);
        // shownWhen waits for a title from the row at position 6, and that same read must also
        // contain the followed story's title.
        assertTrue(shownWhen(activity, "Study links sleep and memory").contains("Probe sends first images from comet"));
    }

    /**
     * A search shows only the matching story, and the term is saved in the search suggestions
     * provider.
     */
    @Test
    public void searchShowsItsResultsAndIsKeptAsASuggestion() throws Exception {
        MainActivity activity = search("battery");
        List<String> shown = shownWhen(activity, "New battery design doubles range");
        assertTrue(shown.contains("New battery design doubles range"));
        assertFalse(shown.contains("Study links sleep and memory"));

        Uri suggestions = Uri.parse("content://" + SearchSuggestProvider.AUTHORITY + "/suggestions");
        String saved = null;
        // The suggestion is written asynchronously. The provider is therefore queried up to 100
        // times, 50 ms apart, idling the main looper each pass, until its first row yields a query
        // column.
        for (int i = 0; i < 100 && saved == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor cursor = activity.getContentResolver().query(suggestions, null, null, null, null)) {
                if (cursor.moveToFirst()) saved = cursor.getString(cursor.getColumnIndex("query"));
            }
            Thread.sleep(50);
        }
        assertEquals("battery", saved);
    }

    /**
     * A search the server matches with nothing shows the list's empty text.
     */
    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        MainActivity activity = search("volcano");
        assertTrue(shownWhen(activity, "No results found for your query").contains("No results found for your query"));
    }

    /**
     * Switching a topic off in Customize removes its stories and sends the change to
     * CircaSettingService. The last shown topic cannot be switched off, and the choice survives a
     * restart that reloads the sections.
     */
    @Test
    public void aTopicSwitchedOffInCustomizeLeavesTheListAndGoesToTheAccount() throws Exception {
        controller = launch();
        MainActivity activity = controller.get();
        assertTrue(shownWhen(activity, "River floods force evacuations").contains("River floods force evacuations"));
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        DrawerAdapter adapter = (DrawerAdapter) drawer.getAdapter();
        // Setting editing puts the drawer in Customize mode so rows bind with their checkbox. Row
        // views are then built fresh through getView instead of being taken from the ListView.
        adapter.editing = true;

        // Row 1 is the world topic here: the service intent checked below carries
        // story_topic_filters with the value world.
        adapter.getView(1, null, drawer).findViewById(R.id.checkBox).performClick();
        List<String> shown = shownUntil(activity, "River floods force evacuations", false);
        assertFalse(shown.contains("River floods force evacuations"));
        assertTrue(shown.contains("Leaders meet for climate summit"));
        Intent sync = shadowOf(activity).getNextStartedService();
        // Started services are drained in order until the one for CircaSettingService; any other
        // services the screen starts are skipped.
        while (!CircaSettingService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(activity).getNextStartedService();
        }
        assertEquals("story_topic_filters", sync.getStringExtra("setting"));
        assertEquals("world", sync.getStringExtra("value"));

        // The last topic shown stays on
        adapter.getView(2, null, drawer).findViewById(R.id.checkBox).performClick();
        adapter.getView(3, null, drawer).findViewById(R.id.checkBox).performClick();
        // Once rows 1 and 2 are off, switching off row 3 is refused with this toast. Row 3 is then
        // rebound to check that its box stayed checked.
        assertEquals("Cannot filter all sections.", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) adapter.getView(3, null, drawer).findViewById(R.id.checkBox)).isChecked());

        // The next start loads the sections again; the topics switched off stay off
        Long before = world().getId();
        controller.pause().stop().destroy();
        controller = launch();
        for (int i = 0; i < 200 && before.equals(world().getId()); i++) {
            settle(controller.get(), 0);
            Thread.sleep(50);
        }
        // Both checks read the freshly stored rows: world keeps its switched-off flag, while
        // science, which was never touched, does not.
        assertTrue(world().filtered);
        assertFalse(((Filter) new Select().from(Filter.class).where("slug = ?", "science").executeSingle()).filtered);
    }

    /**
     * Looks up the single Filter row whose slug is world in the local database.
     */
    private static Filter world() {
        return new Select().from(Filter.class).where("slug = ?", "world").executeSingle();
    }

    /**
     * Turning the large pictures setting off swaps the story list to NewsListFragment's hybrid
     * adapter and sets hybridMode.
     */
    @Test
    public void theLargePicturesSwitchOffShowsHybridRows() throws Exception {
        controller = launch();
        MainActivity activity = controller.get();
        activity.setHybridEnabled(false);
        settle(activity, 4);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.story_list);
        assertTrue(list.getAdapter() instanceof NewsListFragment$HybridNewsAdapter);
        assertTrue(activity.hybridMode);
    }

    /**
     * Opening Customize from the drawer header shows the large pictures switch already on and
     * keeps the same list fragment. Tapping the switch then turns hybrid mode on.
     */
    @Test
    public void customizeShowsTheLargePicturesSwitchWithoutRemakingTheList() throws Exception {
        controller = launch();
        MainActivity activity = controller.get();
        assertTrue(shownWhen(activity, "River floods force evacuations").contains("River floods force evacuations"));
        android.support.v4.app.Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        android.view.View header = drawer.getAdapter().getView(0, null, drawer);
        // The header's action control opens Customize.
        header.findViewById(R.id.action).performClick();
        // getView is called again with the old header as convertView, so the rebound header
        // exposes hybridSwitch.
        android.support.v7.widget.SwitchCompat largePictures = (android.support.v7.widget.SwitchCompat) drawer.getAdapter().getView(0, header, drawer).findViewById(R.id.hybridSwitch);
        settle(activity, 0);
        assertTrue(largePictures.isChecked());
        // The same fragment instance shows that Customize did not replace the list.
        org.junit.Assert.assertSame(shown, activity.getSupportFragmentManager().findFragmentById(R.id.main_content));

        largePictures.performClick();
        settle(activity, 4);
        assertTrue(activity.hybridMode);
    }

    /** The date header the list draws over the row, as its sticky header decoration does. */
    @SuppressWarnings("unchecked")
    private static String header(RecyclerView list, int position) {
        // The cast requires the list's adapter to implement the sticky headers interface. A fresh
        // header holder is created and bound for the position, and its title is read.
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> headers = (StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = headers.onCreateHeaderViewHolder(list);
        headers.onBindHeaderViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Stories dated into last week and into the week before get those headers, and the final row
     * shares its header with the row above it.
     */
    @Test
    public void dateHeadersPutEachStoryInItsWeekAndTheLastStoryUnderTheHeaderOfItsWeek() throws Exception {
        // The server's two newest stories were updated at noon on last week's Saturday and on the one before it.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        // Calendar.SUNDAY is 1, so this moves back DAY_OF_WEEK days. On a Wednesday (4) it goes
        // back 4 days to Saturday; on a Saturday (7) it goes back 7 days. The result is always the
        // latest Saturday before today.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK) - 1);
        // The server takes times in seconds, hence the division of the millisecond clock.
        server.setStoryTime("102", day.getTimeInMillis() / 1000);
        day.add(Calendar.DAY_OF_MONTH, -7);
        server.setStoryTime("101", day.getTimeInMillis() / 1000);
        controller = launch();
        shownWhen(controller.get(), "Leaders meet for climate summit");
        RecyclerView list = settle(controller.get(), 7);
        StickyRecyclerHeadersAdapter<?> headers = (StickyRecyclerHeadersAdapter<?>) list.getAdapter();
        // Row 0 is the featured story; the stories follow, newest first, with no next page.
        assertEquals("Last Week", header(list, 1));
        assertEquals("Prior To Last Week", header(list, 2));
        int last = list.getAdapter().getItemCount() - 1;
        // Header ids group rows. Equal ids for the last two rows show that the last story sits
        // under its neighbour's week header and does not get a header of its own.
        assertEquals(headers.getHeaderId(last - 1), headers.getHeaderId(last));
    }

    /** The banner's text once it shows while the user scrolls to the end of the list, or after 10 s the empty text. */
    private static String banner(MainActivity activity) throws InterruptedException {
        // Each of up to 200 passes, 50 ms apart, scrolls to the last row, then looks for the
        // fragment tagged banner and reads it only when it is not hidden.
        for (int i = 0; i < 200; i++) {
            RecyclerView list = settle(activity, 0);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Fragment banner = activity.getSupportFragmentManager().findFragmentByTag("banner");
            if (banner != null && !banner.isHidden()) return ((TextView) banner.getView().findViewById(R.id.text_view)).getText().toString();
            Thread.sleep(50);
        }
        return "";
    }

    /**
     * With one story per feed page, the list has a next page to fetch. Once the server stops, that
     * fetch and a section opened from the drawer both fail and show the Offline Access banner.
     */
    @Test
    public void aNextPageOrASectionTheServerFailsToSendSaysSo() throws Exception {
        server.setFeedLimit(1);
        controller = launch();
        MainActivity activity = controller.get();
        shownWhen(activity, "River floods force evacuations");
        server.stop();
        // The user leaves the app and comes back, and the list is drawn again down to its end.
        controller.pause().resume();
        assertEquals("Offline Access", banner(activity));

        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 5, 5);
        assertEquals("Offline Access", banner(activity));
    }

    /**
     * The tablet configuration lays the screen out differently, and the followed list must still
     * show its only story.
     */
    @Config(qualifiers = "w1024dp-h768dp-land")
    @Test
    public void onATabletALoneFollowedStoryIsListed() throws Exception {
        assertTrue(showFollowed().contains("Probe sends first images from comet"));
    }

    /**
     * Unfollowing from the story page, after confirming the dialog, removes the story from the
     * followed list still shown behind it.
     */
    @Test
    public void aStoryUnfollowedFromItsPageLeavesTheFollowedListShown() throws Exception {
        showFollowed();
        MainActivity activity = controller.get();
        ((RecyclerView) activity.findViewById(R.id.story_list)).getChildAt(0).performClick();
        // The tapped row's intent is built into StoriesActivity by hand. That activity is
        // destroyed at the end of the test, because teardown only handles the main screen.
        ActivityController<StoriesActivity> story = Robolectric.buildActivity(StoriesActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Waits up to about 10 s until the story page's content container has more than two
        // children.
        for (int i = 0; i < 200 && ((ViewGroup) story.get().findViewById(R.id.content_container)).getChildCount() <= 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The account has unfollowed it elsewhere too, so the list the server answers is empty whenever it is asked.
        new CircaRestClient(RuntimeEnvironment.getApplication()).unfollowStory("105");
        ((Toolbar) story.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_follow, 0);
        // The follow action asks for confirmation, and pressing the positive button unfollows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // shownUntil with false waits for the title to leave the list.
        assertFalse(shownUntil(activity, "Probe sends first images from comet", false).contains("Probe sends first images from comet"));
        story.pause().stop().destroy();
    }
}
