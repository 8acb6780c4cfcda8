/*
 * Tests that the home-screen widget shows and opens the stories stored on the phone. Each test
 * runs against a local server with a freshly signed-up reader and one widget bound to
 * WidgetProvider. BackgroundServicesTest.runArchive then fills the database. RedrawRecorder takes
 * the place of the widget manager's redraw call so a test can see which view was redrawn. The tap
 * test rebuilds, by reflection, the intent a launcher would fire: the row's fill-in intent merged
 * into the provider's click template.
 */
package cir.ca.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import cir.ca.StartApp;
import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.models.Sturb;
import cir.ca.widget.WidgetProvider;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

/**
 * Listing RedrawRecorder in shadows makes every AppWidgetManager in these tests use it instead of
 * Robolectric's own shadow for that class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.RedrawRecorder.class)
public class WidgetTest {
    /** Keeps the list views that widgets were asked to redraw. */
    @Implements(AppWidgetManager.class)
    public static class RedrawRecorder extends ShadowAppWidgetManager {
        /**
         * Static, so it outlives each test; setUp clears it so that index 0 is always the current
         * test's first redraw.
         */
        static final List<Integer> redrawn = new ArrayList<Integer>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // Adds one entry per widget id, not per call: a call for two widgets records the view
            // id twice, and an empty id array records nothing.
            for (int appWidgetId : appWidgetIds) redrawn.add(viewId);
        }
    }

    private LocalServer server;
    private Application app;
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        server = StartApp.startLocalServer();
        RedrawRecorder.redrawn.clear();
        app = RuntimeEnvironment.getApplication();
        BackgroundServicesTest.signUp(app, "reader@example.com");
        // The widget id is kept because every later lookup of the widget's view or factory goes
        // through it.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_stories);
    }

    @After
    public void tearDown() {
        server.stop();
        // The auth token is static state, so clearing it stops the next test from starting as an
        // already signed-in user.
        CircaRestClient.clearAuthToken();
    }

    @Test
    public void archivingAsksTheWidgetListToRedraw() {
        BackgroundServicesTest.runArchive(app);

        // Fails with an IndexOutOfBoundsException rather than an assertion error when the archive
        // asked for no redraw at all.
        assertEquals(R.id.list, (int) RedrawRecorder.redrawn.get(0));
    }

    @Test
    public void widgetListShowsOneRowPerStoredStory() {
        BackgroundServicesTest.runArchive(app);
        // Rebuilds the widget's view after the archive, so the list adapter is read with the
        // stored stories in it.
        shadowOf(AppWidgetManager.getInstance(app)).reconstructWidgetViewAsIfPhoneWasRotated(widgetId);

        ListView list = (ListView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        // Stories of hidden topics stay off the widget.
        List<Sturb> stored = new Select().from(Sturb.class).where("section = ? AND filtered = ?", "all", 0).execute();
        // The rows must match the query both in count and in order: row i's headline must equal
        // the headline of the i-th stored story.
        assertEquals(stored.size(), rows.getCount());
        for (int i = 0; i < stored.size(); i++) {
            TextView headline = (TextView) rows.getView(i, null, list).findViewById(R.id.widget_headline);
            assertEquals(stored.get(i).headline, headline.getText().toString());
        }
    }

    @Test
    public void tappedRowOpensItsStory() {
        BackgroundServicesTest.runArchive(app);
        // The widget id goes in the extra the framework uses when it asks the service for a
        // factory.
        Intent adapter = new Intent(app, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(StackWidgetService.class).onGetViewFactory(adapter);
        // onCreate has to run before getViewAt, as in the framework's factory lifecycle.
        factory.onCreate();

        // Reads row 0's click response and, inside it, the fill-in intent the row adds to the
        // shared template.
        Intent tap = actionField(factory.getViewAt(0), "SetOnClickResponse", "mResponse", "mFillIntent");
        PendingIntent template = actionField(WidgetProvider.buildRemoteViews(app, widgetId),
                "SetPendingIntentTemplate", "mPendingIntentTemplate", null);
        // Copied first, because fillIn changes the intent it is called on and the pending intent's
        // saved intent must stay as it is.
        Intent opened = new Intent(shadowOf(template).getSavedIntent());
        // With flags 0, fillIn merges the tap's extras but keeps the template's component, so the
        // activity comes from the template and story_id from the row.
        opened.fillIn(tap, 0);

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // executeSingle returns the first row of the same query, which is the row the factory put
        // at position 0.
        Sturb first = new Select().from(Sturb.class).where("section = ? AND filtered = ?", "all", 0).executeSingle();
        assertEquals(first.story_id, opened.getStringExtra("story_id"));
    }

    /** A field of the first action of the given kind in the views (the framework keeps no getter). */
    @SuppressWarnings("unchecked")
    private static <T> T actionField(RemoteViews views, String action, String field, String inner) {
        // RemoteViews keeps its actions in a private list in the order they were added, so the
        // first action of the given kind wins.
        for (Object a : (List<Object>) ReflectionHelpers.getField(views, "mActions")) {
            if (a.getClass().getSimpleName().equals(action)) {
                Object value = ReflectionHelpers.getField(a, field);
                // With inner null the field itself is returned. Otherwise the code reads one level
                // deeper, for example SetOnClickResponse, then mResponse, then mFillIntent.
                return (T) (inner == null ? value : ReflectionHelpers.getField(value, inner));
            }
        }
        // Returned when the views hold no action of that kind.
        return null;
    }
}
