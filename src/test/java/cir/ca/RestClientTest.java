/*
 * Exercises CircaRestClient against a fresh LocalServer per test: registering and signing in,
 * paging the feed with an until cursor, leaving out stories whose checksum the client already has,
 * and the followed section. Each request goes through requestJson or a named helper. The tests
 * read the JSON envelope, where data holds the answer and error a failure.
 */
package cir.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cir.ca.services.CircaRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private LocalServer server;
    private CircaRestClient client;

    @Before
    public void start() {
        server = StartApp.startLocalServer();
        client = new CircaRestClient(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Registers an account of type circa, signs in, and returns the auth token that the login
     * answer carries under data.
     */
    private String signUp() throws Exception {
        client.requestJson("auth/register", "email=ann%40example.com&password=pw1&type=circa&name=Ann");
        JSONObject login = client.loginWithEmail("ann@example.com", "pw1");
        return login.getJSONObject("data").getString("auth_token");
    }

    private static List<String> ids(JSONArray stories) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < stories.length(); i++) ids.add(stories.getJSONObject(i).getString("_id"));
        return ids;
    }

    @Test
    public void registeredUserSignsInAndAWrongPasswordIsRefused() throws Exception {
        assertFalse(signUp().isEmpty());
        JSONObject wrong = client.loginWithEmail("ann@example.com", "nope");
        assertTrue(wrong.has("error"));
        assertEquals("AuthUserNotFoundError", wrong.getJSONObject("error").getString("type"));
    }

    @Test
    public void feedPagesFollowUntilWithoutOverlap() throws Exception {
        // Asking for two stories makes the server return a next object, whose until value is
        // passed back to get the following page.
        JSONObject first = client.requestJson("story/feed", "section", "all", "limit", "2").getJSONObject("data");
        JSONObject next = first.getJSONObject("next");
        assertFalse(next.getBoolean("done"));
        JSONObject second = client.requestJson("story/feed", "section", "all", "limit", "2", "until", next.getString("until"))
                .getJSONObject("data");
        List<String> a = ids(first.getJSONArray("stories")), b = ids(second.getJSONArray("stories"));
        assertEquals(2, a.size());
        assertFalse(b.isEmpty());
        for (String id : b) assertFalse(a.contains(id));
        // Only the first page carries hero stories; the later page has an empty hero array.
        assertEquals(0, second.getJSONArray("hero").length());
    }

    @Test
    public void fetchLeavesOutAStoryWhoseChecksumIsUnchanged() throws Exception {
        // Story ids go as a comma-ended list, and the checksum below is sent in the same
        // comma-ended form.
        JSONObject full = client.requestJson("story/fetch", "story_ids", "101,");
        String checksum = full.getJSONObject("data").getJSONArray("stories").getJSONObject(0).getString("_checksum");
        JSONObject again = client.requestJson("story/fetch", "story_ids", "101,", "checksums", checksum + ",");
        assertEquals(0, again.getJSONObject("data").getJSONArray("stories").length());
    }

    @Test
    public void followedStoryIsInTheFollowedSection() throws Exception {
        // The followed section needs the token both set on the client and sent as the feed
        // request's auth_token parameter.
        String token = signUp();
        client.setAuthToken(token);
        assertFalse(client.followStory("102").has("error"));
        JSONObject feed = client.requestJson("story/feed", "auth_token", token, "section", "_followed").getJSONObject("data");
        assertEquals(ids(feed.getJSONArray("stories")), java.util.Collections.singletonList("102"));
        assertTrue(client.unfollowStory("102").has("data"));
    }
}
