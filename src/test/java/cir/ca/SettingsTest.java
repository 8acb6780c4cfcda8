/*
 * Checks the settings screens against a LocalServer, with a reader account signed in before each
 * test. The tests cover changes being saved to the server and returned at the next sign-in,
 * invalid input being put back, the brief time re-arming an alarm, and info, help and web pages
 * opening. open builds SettingsActivity with intent extras that choose the screen and returns its
 * preference fragment, which the tests drive directly. awaitSave and signInAgain idle the main
 * looper so that queued saves and logout work complete.
 */
package cir.ca;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TimePicker;

import cir.ca.adapters.DrawerAdapter;
import cir.ca.models.Filter;
import cir.ca.models.KeyValue;
import cir.ca.services.BriefAlertService;
import cir.ca.services.CircaRestClient;
import cir.ca.services.CircaSettingService;

import com.activeandroid.query.Select;
import com.helpshift.HSAddIssue;

import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LocalServer server;
    private Application app;
    /**
     * Default shared preferences, where the screens keep their values. Signing out clears them, so
     * reading them after signInAgain shows what the server sent back.
     */
    private SharedPreferences prefs;
    /**
     * The settings screen from the last open call.
     */
    private ActivityController<SettingsActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = StartApp.startLocalServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        new CircaRestClient(app).requestJson("auth/register", "email=reader@example.com&password=secret&name=Reader");
        StartApp.signIn("reader@example.com", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
        // The client keeps its auth token statically, so it is cleared here to stop it reaching
        // the next test.
        CircaRestClient.clearAuthToken();
    }

    private SettingsActivity.GeneralPreferenceFragment open(Intent intent) {
        screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        // The intent's extras choose what the fragment shows: account for the account screen, time
        // for the brief time picker.
        return (SettingsActivity.GeneralPreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs the main looper until the save's result has closed the "Saving" dialog. */
    private static void awaitSave(SettingsActivity.GeneralPreferenceFragment fragment) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about 5 s, idling the main looper so the save's
        // answer can be delivered and dismiss the dialog.
        for (int i = 0; i < 250 && fragment.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(fragment.progressDialog.isShowing());
    }

    /** Signs out on the account screen, which clears the settings here, and in again. */
    private void signInAgain() {
        Preference logout = open(new Intent(app, SettingsActivity.class).putExtra("account", true)).findPreference("logout");
        // The click listener is called directly. It starts LogoutActivity, which is then built
        // from the application's next started activity and run before the looper is idled.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);
        Robolectric.buildActivity(LogoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(getMainLooper()).idle();
        StartApp.signIn("reader@example.com", "secret");
    }

    /**
     * Ticking a notification box saves it to the server. After a sign-out wipes local settings,
     * signing in again brings it back as true.
     */
    @Test
    public void changeReachesServerAndIsBackAtNextLogin() throws Exception {
        SettingsActivity.GeneralPreferenceFragment fragment = open(new Intent(app, SettingsActivity.class));
        ((CheckBoxPreference) fragment.findPreference("push_breaking_email")).setChecked(true);
        awaitSave(fragment);
        screen.pause().stop().destroy();

        signInAgain();
        assertTrue(prefs.getBoolean("push_breaking_email", false));
    }

    /**
     * The display name, a switched-off topic and a breaking-news section all reach the server and
     * come back after signing out and in again.
     */
    @Test
    public void anEditedNameAndTopicsAreBackAtTheNextSignIn() throws Exception {
        SettingsActivity.GeneralPreferenceFragment fragment = open(
                new Intent(app, SettingsActivity.class).putExtra("account", true));
        ((EditTextPreference) fragment.findPreference("first_preference")).setText("Rita");
        awaitSave(fragment);
        screen.pause().stop().destroy();
        // Customize switches the first topic off; the breaking-news sections get the second ticked.
        ActivityController<MainActivity> main = StartApp.startWithSections();
        ListView drawer = (ListView) main.get().findViewById(R.id.drawer_list);
        ((DrawerAdapter) drawer.getAdapter()).editing = true;
        drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.checkBox).performClick();
        main.pause().stop().destroy();
        shadowOf(Robolectric.buildActivity(MapSettingsActivity.class).setup().get().getListView()).performItemClick(1);
        // The queued CircaSettingService intents are run by hand, in the order they were started,
        // because Robolectric only records started services. Without this step the topic and
        // section changes would not reach the server.
        for (Intent sync : shadowOf(app).getAllStartedServices()) {
            if (sync.getComponent().getClassName().equals(CircaSettingService.class.getName())) {
                Robolectric.buildIntentService(CircaSettingService.class, sync).create().handleIntent();
            }
        }

        signInAgain();
        assertEquals("Rita", prefs.getString("first_preference", null));
        // KeyValue holds the filters that the sign-in restored from the server.
        assertEquals("world", KeyValue.get("topic_filters"));
        assertEquals("technology", KeyValue.get("breaking_notification_filters"));
    }

    /**
     * Recreating the activity, as a rotation does, must not add the preferences a second time.
     */
    @Test
    public void rotationShowsEachSettingOnce() {
        int rows = open(new Intent(app, SettingsActivity.class)).getPreferenceScreen().getPreferenceCount();
        screen.recreate();
        SettingsActivity.GeneralPreferenceFragment fragment = (SettingsActivity.GeneralPreferenceFragment)
                screen.get().getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(rows, fragment.getPreferenceScreen().getPreferenceCount());
    }

    /**
     * An address that fails validation leaves the stored email unchanged and shows a toast. The
     * test then checks that the Saving dialog also closes.
     */
    @Test
    public void invalidEmailIsPutBack() throws Exception {
        SettingsActivity.GeneralPreferenceFragment fragment = open(
                new Intent(app, SettingsActivity.class).putExtra("account", true));
        ((EditTextPreference) fragment.findPreference("email_preference")).setText("not an address");
        assertEquals("reader@example.com", prefs.getString("email_preference", null));
        assertEquals("Invalid E-mail", ShadowToast.getTextOfLatestToast());
        awaitSave(fragment);
    }

    /**
     * Setting the brief time to 7:30 starts BriefAlertService with SET_ALARM, and running that
     * service schedules the next alarm at 7:30 local time.
     */
    @Test
    public void briefTimeSetReArmsBriefAlarm() throws Exception {
        // The time extra makes the screen open its time picker dialog at once.
        open(new Intent(app, SettingsActivity.class).putExtra("time", true));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) shadowOf(picker).getView();
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        List<Intent> services = shadowOf(app).getAllStartedServices();
        // The last started service is the one the time change caused.
        Intent started = services.get(services.size() - 1);
        assertEquals("cir.ca.services.action.SET_ALARM", started.getAction());
        BriefAlertService service = Robolectric.buildIntentService(BriefAlertService.class, started).create().get();
        // onHandleIntent is called through reflection because it is not public; building the
        // service alone does not run it.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // triggerAtTime is in milliseconds and is read into a Calendar to check the hour and
        // minute in the default time zone.
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
    }

    @Test
    public void aboutPageShowsItsAsset() throws Exception {
        SettingsActivity.GeneralPreferenceFragment fragment = open(new Intent(app, SettingsActivity.class));
        fragment.findPreference("about").getOnPreferenceClickListener().onPreferenceClick(fragment.findPreference("about"));
        // Runs the pending fragment transaction now so the info fragment can be found.
        fragment.getFragmentManager().executePendingTransactions();

        WebView page = (WebView) fragment.getFragmentManager().findFragmentByTag("info").getView();
        assertEquals("file:///android_asset/things/about.html", shadowOf(page).getLastLoadedUrl());
        // The \A delimiter makes Scanner return the whole asset as one token.
        String html = new Scanner(app.getAssets().open("things/about.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("<h1>About</h1>"));
    }

    @Test
    public void passwordFooterOpensHelpDeskForEmailUsers() {
        // A "time" flag carried over to the account screen finds no picker there.
        SettingsActivity.GeneralPreferenceFragment fragment = open(
                new Intent(app, SettingsActivity.class).putExtra("account", true).putExtra("time", true));
        // Tapping the tos view starts the HSAddIssue help desk screen.
        fragment.getView().findViewById(R.id.tos).performClick();
        assertEquals(HSAddIssue.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Every data scheme declared by WebReaderActivity's first intent filter is tried. A link with
     * that scheme loads the same host and path over https when the scheme ends in s, and over http
     * otherwise.
     */
    @Test
    public void webReaderTurnsInAppLinkIntoThePageItLoads() {
        IntentFilter filter = shadowOf(app.getPackageManager())
                .getIntentFiltersForActivity(new ComponentName(app, WebReaderActivity.class)).get(0);
        for (int i = 0; i < filter.countDataSchemes(); i++) {
            String scheme = filter.getDataScheme(i);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://127.0.0.1/story/1"));
            WebReaderActivity reader = Robolectric.buildActivity(WebReaderActivity.class, link).setup().get();
            WebView page = (WebView) reader.findViewById(R.id.web_view);
            String web = scheme.endsWith("s") ? "https" : "http";
            assertEquals(web + "://127.0.0.1/story/1", shadowOf(page).getLastLoadedUrl());
        }
    }

    /**
     * A mailto link clicked inside the reader is handed to another activity, while the page keeps
     * its loaded URL.
     */
    @Test
    public void mailLinkGoesToAnotherApp() {
        Intent intent = new Intent(app, WebReaderActivity.class).putExtra("url", "http://127.0.0.1/story/1");
        WebReaderActivity reader = Robolectric.buildActivity(WebReaderActivity.class, intent).setup().get();
        WebView page = (WebView) reader.findViewById(R.id.web_view);
        // The WebViewClient is called directly, as the WebView would call it for a clicked link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:desk@example.com");
        assertEquals("mailto:desk@example.com", shadowOf(reader).getNextStartedActivity().getDataString());
        assertEquals("http://127.0.0.1/story/1", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * On a first start, tapping the first section marks it for breaking news. The tap also queues
     * a CircaSettingService sync with the section's slug and stores that slug under
     * breaking_notification_filters.
     */
    @Test
    public void sectionTapSavesItsBreakingFilter() throws Exception {
        StartApp.firstStart();
        MapSettingsActivity sections = Robolectric.buildActivity(MapSettingsActivity.class).setup().get();
        shadowOf(sections.getListView()).performItemClick(0);
        // breakingFiltered is stored as an int, and the tap sets it to 1.
        assertEquals(1, ((Filter) new Select().from(Filter.class).executeSingle()).breakingFiltered);
        Intent sync;
        // Skips started services until the settings sync; the do-while always reads at least one.
        do sync = shadowOf(sections).getNextStartedService(); while (!sync.getComponent().getClassName().endsWith("CircaSettingService"));
        assertEquals("breaking_notification_filters", sync.getStringExtra("setting"));
        assertEquals("world", sync.getStringExtra("value"));
        assertEquals("world", KeyValue.get("breaking_notification_filters"));
    }

    /**
     * Onboarding first starts LoginActivity for a result. Once the test sends back result code
     * 200, onboarding starts MainActivity and finishes.
     */
    @Test
    public void onboardingSignsInThenOpensTheMainScreen() {
        ActivityController<OnboardActivity> onboard = Robolectric.buildActivity(OnboardActivity.class).setup();
        ShadowActivity shadow = shadowOf(onboard.get());
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals("cir.ca.LoginActivity", signIn.intent.getComponent().getClassName());
        shadow.receiveResult(signIn.intent, 200, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboard.get().isFinishing());
    }
}
