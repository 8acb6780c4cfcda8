/*
 * Exercises the app's storage and helper layer under Robolectric. ActiveAndroid models are saved,
 * queried, updated and deleted, and transactions either commit or roll back. Server JSON for full
 * stories, briefs and feed entries is parsed into rows and read back with Select. App opens are
 * logged as tracker sessions, and the time, domain and batch helpers are checked directly.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.JsonReader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import cir.ca.analytics.Tracker;
import cir.ca.helpers.StoryHelper;
import cir.ca.models.KeyValue;
import cir.ca.models.StoryLine;
import cir.ca.models.StoryPoint;
import cir.ca.models.Sturb;
import cir.ca.models.TrackerTask;
import cir.ca.utils.BatchBuilder;
import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;

import java.io.StringReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Saves a Sturb with only its id, section and canonical time set, so the queries that follow
     * see exactly the rows the test put in.
     */
    private static Sturb stub(String id, String section, long canonical) {
        Sturb s = new Sturb();
        s.story_id = id;
        s.section = section;
        s.canonical = canonical;
        s.save();
        return s;
    }

    @Test
    public void modelsAreSavedQueriedUpdatedAndDeleted() {
        stub("1", "all", 10);
        stub("2", "all", 20);
        stub("3", "world", 30);
        // Of the three rows only stories 1 and 2 are in section all, and under downloaded DESC the
        // test expects story 2 to head the list.
        List<Sturb> all = new Select().from(Sturb.class).where("section = ?", "all").orderBy("downloaded DESC").execute();
        assertEquals(2, all.size());
        assertEquals("2", all.get(0).story_id);

        // The SQL names the column read while the model exposes it as isRead, so the update goes
        // through the column name and the check reads the Java field.
        new Update(Sturb.class).set("read = ?", true).where("story_id = ?", "2").execute();
        assertTrue(((Sturb) new Select().from(Sturb.class).where("story_id = ?", "2").executeSingle()).isRead);

        // Deleting section all removes stories 1 and 2, which leaves only story 3 in world.
        new Delete().from(Sturb.class).where("section = ?", "all").execute();
        assertEquals(1, new Select().from(Sturb.class).execute().size());

        // Two puts under the same name must leave a single row holding the latest value, so put
        // replaces rather than appends.
        KeyValue.put("k", "a");
        KeyValue.put("k", "b");
        assertEquals("b", KeyValue.get("k"));
        assertEquals(1, new Select().from(KeyValue.class).where("name = ?", "k").execute().size());
    }

    @Test
    public void transactionKeepsOnlyWhatWasMarkedSuccessful() {
        // A transaction ended without setTransactionSuccessful is rolled back, so the value
        // written inside it must be gone afterward.
        ActiveAndroid.beginTransaction();
        KeyValue.put("lost", "1");
        ActiveAndroid.endTransaction();
        assertNull(KeyValue.get("lost"));

        ActiveAndroid.beginTransaction();
        try {
            KeyValue.put("kept", "1");
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            // The guard runs endTransaction only while a transaction is open, and the last
            // assertion checks that nothing is left open.
            if (ActiveAndroid.inTransaction()) ActiveAndroid.endTransaction();
        }
        assertEquals("1", KeyValue.get("kept"));
        assertFalse(ActiveAndroid.inTransaction());
    }

    @Test
    public void storyFromServerJsonIsStoredWithItsOrderedPoints() throws Exception {
        // The order list names p2, an unknown p9 and p1, while p3 is sent but not listed. The
        // stored story is expected to keep just p2 then p1, so points follow order, skip ids with
        // no point and drop unlisted points.
        String json = "{\"_id\":\"7\",\"headline\":\"Storm\",\"deck\":\"Rain\",\"read\":false,\"_checksum\":\"c1\","
                + "\"canonical\":1400000000,\"image_attribution_text\":null,\"image_attribution\":null,\"sections\":[\"world\"],"
                + "\"citations\":[{\"_id\":\"b1\",\"title\":\"Src\",\"url\":\"http://www.example.com/a\",\"updated\":1,\"created\":1}],"
                + "\"points\":[{\"_id\":\"p1\",\"type\":\"fact\",\"updated\":1400000000,\"data\":{\"text\":\"One\"}},"
                + "{\"_id\":\"p2\",\"type\":\"quote\",\"updated\":1400000001,\"data\":{\"quote\":\"Two\",\"alias\":\"Ann\"}},"
                + "{\"_id\":\"p3\",\"type\":\"fact\",\"updated\":1,\"data\":{\"text\":\"not in order\"}}],"
                + "\"order\":[\"p2\",\"p9\",\"p1\"]}";
        // Parsing the same story twice must still leave one row for id 7, so a repeated download
        // replaces the row rather than adding another.
        new StoryLine().parse(new JsonReader(new StringReader(json)));
        new StoryLine().parse(new JsonReader(new StringReader(json)));

        List<StoryLine> lines = new Select().from(StoryLine.class).where("story_id = ?", "7").execute();
        assertEquals(1, lines.size());
        StoryLine line = lines.get(0);
        assertEquals("Storm", line.headline);
        assertEquals("c1", line.checksum);
        List<StoryPoint> points = line.points();
        assertEquals(2, points.size());
        assertEquals("p2", points.get(0).id);
        assertEquals("Two", points.get(0).dataQuote);
        assertEquals(1, line.citations().size());
    }

    @Test
    public void briefStoryWithNoAttributionTextIsStored() throws Exception {
        // A brief item whose attribution text is null and whose points list is empty.
        String json = "{\"data\":{\"items\":[{\"story\":{\"_id\":\"8\",\"headline\":\"Quake\",\"image_attribution_text\":null},"
                + "\"points\":[]}]}}";
        assertEquals(1, StoryHelper.parseBriefResults(new JsonReader(new StringReader(json))).storyLines.size());
        // Brief stories are stored under the server id with _brief appended, here 8 becoming
        // 8_brief.
        assertEquals("Quake", ((StoryLine) new Select().from(StoryLine.class).where("story_id = ?", "8_brief").executeSingle()).headline);
    }

    @Test
    public void eachOpenOfTheAppIsTrackedAsItsOwnSession() throws Exception {
        // Tracker keeps static state, so clearing the instance and the session flag makes this
        // test start as if the process were new, whatever ran before it.
        ReflectionHelpers.setStaticField(Tracker.class, "instance", null);
        ReflectionHelpers.setStaticField(Tracker.class, "sessionActive", false);
        Tracker.backgroundOpen = false;
        LocalServer server = StartApp.startAsNewUser();
        List<TrackerTask> sessions = null;
        try {
            ActivityController<MainActivity> main = StartApp.launch();
            // Two visible periods, start to stop and then restart to stop, should each give a
            // session start and a session end event, four in all.
            main.pause().stop().restart().resume().pause().stop().destroy();
            // The loop polls up to 200 times at 50 ms, about ten seconds, running main-looper work
            // between tries until four Session rows exist.
            for (int i = 0; i < 200 && (sessions = new Select().from(TrackerTask.class).where("event LIKE ?", "Session %").orderBy("Id").execute()).size() < 4; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        assertEquals(4, sessions.size());
        // Start and end of the first open share one session id, those of the second share another,
        // and the two ids must differ.
        assertEquals(sessions.get(0).sessionId, sessions.get(1).sessionId);
        assertEquals(sessions.get(2).sessionId, sessions.get(3).sessionId);
        assertFalse(sessions.get(0).sessionId.equals(sessions.get(2).sessionId));
        assertFalse(new JSONObject(sessions.get(0).properties).has("Source"));
    }

    @Test
    public void feedEntryIsParsedAndStored() throws Exception {
        String json = "{\"_id\":\"9\",\"headline\":\"Vote\",\"deck\":\"Polls\",\"canonical\":1400000000,\"badge\":2,"
                + "\"followed\":true,\"read\":false,\"thumb\":\"t9\",\"live_mode\":\"breaking\",\"image_attribution\":\"placeholder\","
                + "\"image_attribution_text\":\"\",\"sections\":[\"all\",\"politics\"]}";
        // Section is set again before saving, so the query below finds the row whatever parse did
        // with its section argument.
        Sturb s = new Sturb().parse(new JsonReader(new StringReader(json)), "all");
        s.section = "all";
        s.save();
        Sturb back = new Select().from(Sturb.class).where("story_id = ?", "9").executeSingle();
        assertEquals("Vote", back.headline);
        assertEquals(2, back.badge);
        assertTrue(back.isFollowed);
        assertEquals(1400000000L, back.canonical);
        // The live_mode string breaking is expected to come back as liveMode 1.
        assertEquals(1, back.liveMode);
    }

    @Test
    public void timeRulesThatListsAndSettingsRestOn() {
        // initDayStarts fills the static startOfToday and startOfYesterday fields that the checks
        // below read.
        TimeUtils.initDayStarts();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(TimeUtils.startOfToday);
        // Hour plus minute is zero only at midnight, because neither value can be negative.
        assertEquals(0, c.get(java.util.Calendar.HOUR_OF_DAY) + c.get(java.util.Calendar.MINUTE));
        assertTrue(TimeUtils.startOfToday <= System.currentTimeMillis());
        c.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // Yesterday's start must be exactly one calendar day before today's, as computed by
        // Calendar.
        assertEquals(c.getTimeInMillis(), TimeUtils.startOfYesterday);

        assertEquals("07:45", TimeUtils.format24Time(TimeUtils.parseTime("07:45")));
        // Input that is not a time is parsed as 09:00, while formatTimeString hands such text back
        // unchanged.
        assertEquals("09:00", TimeUtils.format24Time(TimeUtils.parseTime("soon")));
        assertEquals("not a time", TimeUtils.formatTimeString("not a time"));
    }

    @Test
    public void domainsAndBatchesAreBuiltAsTheServerReadsThem() throws Exception {
        assertEquals("example.com", NetUtils.extractDomain("http://www.example.com/a/b?c=1"));
        assertEquals("news.example.org", NetUtils.extractDomain("https://news.example.org/"));

        BatchBuilder batch = new BatchBuilder();
        // The short builder names and the setter names are expected to produce the same method,
        // path and params keys in each request.
        batch.newRequest().method("POST").path("/story/follow").param("story_id", "5");
        batch.newRequest().setMethod("GET").setEndpoint("/system/status").putParam("auth_token", "t");
        // The requests are parsed again from their string form, so the check covers the JSON text
        // that is sent.
        JSONArray requests = new JSONArray(batch.getRequests().toString());
        assertEquals(2, requests.length());
        JSONObject first = requests.getJSONObject(0);
        assertEquals("POST", first.getString("method"));
        assertEquals("/story/follow", first.getString("path"));
        assertEquals("5", first.getJSONObject("params").getString("story_id"));
        assertEquals("t", requests.getJSONObject(1).getJSONObject("params").getString("auth_token"));
    }
}
