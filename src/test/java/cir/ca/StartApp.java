/*
 * Runs the app's launcher screen under Robolectric against a local server, and holds the start-up
 * helpers that other tests reuse. startAsNewUser gives a fresh event bus, a running server the app
 * is pointed at, no kept token or cached filters, and image loads that reach this machine only.
 * launch, startWithSections and settle then build MainActivity and pump the main looper until the
 * server's data is on screen. texts reads what is shown, and runStartedCommuteService runs the
 * service the start queued, because Robolectric only records service starts. The test prints the
 * screen's texts, draws it to a PNG and checks the stored config.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cir.ca.models.Filter;
import cir.ca.models.KeyValue;
import cir.ca.services.CircaRestClient;
import cir.ca.services.CommuteService;

import com.activeandroid.query.Select;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.InlineExecutorService;

import server.LocalServer;

/**
 * The start as a user sees it: `mvn -B test -Dtest=StartApp` starts the local server, points the
 * app at it, launches the launcher activity of the manifest with nobody signed in, prints the texts on its screen and
 * saves a picture of it as target/start-screen.png. The helpers are shared with MainScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {
    static final int WIDTH = 540, HEIGHT = 960;
    /**
     * Started before each test; the test's last assertion builds its expected URL from this
     * server's base URL.
     */
    LocalServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = startAsNewUser();
    }

    /**
     * The local server, and the app pointed at it with no token kept from an earlier test, and a
     * new event bus: the one of an earlier test may wait on a main-thread message that test's end
     * dropped, and would deliver no main-thread event again.
     */
    public static LocalServer startLocalServer() {
        try {
            // defaultInstance is a private static field, so it needs setAccessible, and set takes
            // a null target; the next EventBus.getDefault() then builds a new bus.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Wrapped as unchecked so callers need not declare it, and setup stops here rather
            // than run with the old bus.
            throw new IllegalStateException(e);
        }
        // The URL handed to the app comes from baseUrl(), so no caller relies on a fixed port.
        LocalServer server = LocalServer.start(0);
        // The app is pointed at the server through this property, so it has to be set before the
        // screen under test makes its first request.
        System.setProperty("api.base.url", server.baseUrl());
        CircaRestClient.clearAuthToken();
        return server;
    }

    /** The local server and the app pointed at it, with nobody signed in, as a new user starts. */
    public static LocalServer startAsNewUser() {
        LocalServer server = startLocalServer();
        // Clears the static filter cache so that sections left by an earlier test are not shown
        // before this server answers.
        Filter.filters = null;
        localImagesOnly();
        return server;
    }

    /** The main screen's first start, which signs a guest in and stores the server's sections; the screen is closed again. */
    public static void firstStart() throws Exception {
        // Closes the screen through pause, stop and destroy in that order, as Android would; the
        // guest sign-in and stored sections stay behind for the next screen.
        startWithSections().pause().stop().destroy();
    }

    /** The main screen once it has stored the server's sections and shows them in its drawer. */
    static ActivityController<MainActivity> startWithSections() throws Exception {
        ActivityController<MainActivity> main = launch();
        // Polls up to 200 times at 50 ms, about 10 s, until a Filter row is stored; each round
        // idles the main looper so results posted from background work are handled. After the last
        // round it returns without failing.
        for (int i = 0; i < 200 && new Select().from(Filter.class).executeSingle() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs the work that storing the sections queued, such as filling the
        // drawer.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Signs in on the sign-in screen, as a user does, with an account the server has. */
    public static void signIn(Activity login, String email, String password) {
        // AsyncTasks now run inline on the calling thread, so the sign-in request has finished by
        // the time performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.done_button).performClick();
        // Runs what the sign-in posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sign-in screen opened from the settings' sign-up row; the user signs in there. */
    public static void signIn(String email, String password) {
        // setup() takes the screen through create, start and resume, so its fields exist before
        // they are filled.
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    /** Images load from this machine only; the app's image hosts elsewhere fail as offline. */
    static void localImagesOnly() {
        final Context app = RuntimeEnvironment.getApplication();
        try {
            // Picasso accepts one singleton per process and throws IllegalStateException once it
            // is set, which the catch below absorbs.
            Picasso.setSingletonInstance(new Picasso.Builder(app).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    // Only loopback URLs are fetched, through a real URL connection to the local
                    // server; any other host fails at once with IOException, which Picasso treats
                    // as a failed load rather than a wait on the network.
                    if (!"127.0.0.1".equals(uri.getHost())) throw new IOException("not this machine: " + uri);
                    return new UrlConnectionDownloader(app).load(uri, networkPolicy);
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
    }

    /** Pictures come from hosts that are not on this machine: every download fails at once. */
    static void noImageHosts() throws Exception {
        // Replaces the singleton by reflection, because setSingletonInstance refuses once
        // localImagesOnly has set one; this downloader then fails every URL, loopback included.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                throw new IOException("no image host here");
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    static ActivityController<MainActivity> launch() throws Exception {
        // The manifest's launcher intent for the package, so the screen starts as it does from the
        // home screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cir.ca");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the main thread and lays the screen out until the list holds rows, or 10 s pass; once for 0. */
    static RecyclerView settle(Activity activity, int rows) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 200; i++) {
            // Each round idles the main looper, then lays the screen out, because RecyclerView
            // only creates its row views during layout. rows of 0 or less ends after the first
            // round; rows of 6 waits until the adapter holds at least 6 items. After 200 rounds of
            // 50 ms the list is returned whatever it holds, and it is null if the screen has no
            // story_list.
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity);
            list = (RecyclerView) activity.findViewById(R.id.story_list);
            if (rows <= 0 || list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows) break;
            Thread.sleep(50);
        }
        // A final idle and layout so the last data delivered is also measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
        return list;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the window to 540 by 960 whatever its content asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        // Placed at the origin so the decor view covers the bitmap that is later drawn from it.
        decor.layout(0, 0, WIDTH, HEIGHT);
    }

    /** The texts of the views shown, in screen order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so a hidden branch adds
        // nothing and its children are not visited.
        if (!view.isShown()) return out;
        // Empty texts are skipped. The walk is depth first, a parent's text before its children's,
        // children in index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Runs the CommuteService starts not run yet, as Android runs a started service at once. */
    private static void runStartedCommuteService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedService call removes one recorded start; CommuteService starts are
        // run on a freshly built service, and starts of other services are consumed and dropped.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent().getClassName().equals(CommuteService.class.getName())) {
                Robolectric.buildIntentService(CommuteService.class, started).create().handleIntent();
            }
        }
    }

    @Test
    public void startShowsStoriesFromTheServer() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cir.ca");
        // Only create runs first, so the CommuteService that create queued runs before the screen
        // starts and resumes; postCreate gets null as there is no saved state.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        runStartedCommuteService();
        controller.start().postCreate(null).resume().visible();
        MainActivity activity = controller.get();
        // Waits for at least 6 rows in the story list.
        settle(activity, 6);
        List<String> shown = texts(activity.findViewById(R.id.toolbar));
        shown.addAll(texts(activity.findViewById(R.id.main_content)));
        for (String text : shown) System.out.println("SHOWN: " + text);
        // ARGB_8888 at the same 540 by 960 the screen was laid out to; PNG is lossless, so the
        // quality argument of 100 has no effect.
        Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PICTURE: " + file.getAbsolutePath());
        assertTrue(shown.contains("Leaders meet for climate summit"));
        // Once the guest is signed in, the start has the session checked and the server's config stored.
        runStartedCommuteService();
        // The config the service stored: points_mobile holds the server's base URL followed by
        // images/points/.
        assertEquals(server.baseUrl() + "images/points/", KeyValue.get("points_mobile"));
    }
}
