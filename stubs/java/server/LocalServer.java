package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local replacement for the app's REST server, which cannot be had. It serves the endpoints the
 * app calls (auth, user, story, system, analytics and batch) on 127.0.0.1, keeps users, tokens,
 * follows, reads and analytics events in memory, and reads its stories, sections, default user
 * settings and system config from the classpath file /server/stories.json.
 *
 * Every answer is JSON: {"data": ...} on success, {"error": {"message", "type"}} on failure, with
 * HTTP 200, or 404 for an unknown path. A request without a known auth_token reads stories as a
 * guest, with no per-user state. A batch takes auth_token and a JSON array "requests" of
 * {"method", "path" (or "endpoint"), "params": {name: text}} and answers {"status": "ok", "data":
 * [one answer per request, in order]}.
 *
 * Standalone: java -cp CLASSES:ORG_JSON_JAR server.LocalServer PORT; the app's base URL is then
 * http://127.0.0.1:PORT/ and the endpoint paths follow it (auth/login, story/feed, ...).
 */
public class LocalServer {
    private static final String[] STUB = {"_id", "headline", "deck", "slug", "thumb", "image_focus", "image_attribution",
            "image_attribution_text", "topic_ids", "live_mode", "pinned", "sections", "published", "updated", "canonical"};
    private static final String[] HERO = {"_id", "headline", "deck", "image", "image_focus", "image_attribution", "topic_ids",
            "live_mode", "pinned", "sections", "canonical"};
    private static final String[] MORE = {"image", "title_image", "short_uri", "published_orig", "canonical_int"};
    private static final List<String> FOR_USERS = Arrays.asList("auth/logout", "auth/validate", "auth/google_now", "user/device",
            "user/settings", "user/update", "story/follow", "story/unfollow", "story/read", "story/seen");

    /** One account. Follows and reads map a story id to the time in seconds. */
    private static class User {
        String id, type, email = "", password, name = "", firstName = "", lastName = "";
        String fbUid = "", fbToken = "", googleUid = "", googleNow = "", twitterUid = "", twitterToken = "", twitterName = "";
        long created = now();
        JSONObject settings;
        JSONArray devices = new JSONArray();
        Map<String, Long> follows = new HashMap<>(), reads = new HashMap<>();
        Set<String> seen = new HashSet<>();
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> stories = new ArrayList<>();
    private final Map<String, JSONObject> byId = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private JSONObject config, defaultSettings;
    private JSONArray sections;
    private int wireLimit, feedLimit;

    /** Starts a server on 127.0.0.1 at the given port, or at any free port for 0. */
    public static LocalServer start(int port) {
        try {
            return new LocalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        LocalServer server = start(Integer.parseInt(args[0]));
        System.out.println("Serving on " + server.baseUrl());
        Thread.currentThread().join();
    }

    private LocalServer(int port) throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Caps the size of a brief page, so that the few stories here come in more than one page;
     * 0, the default, keeps the limit the app asks for.
     */
    public synchronized void setWireLimit(int max) {
        wireLimit = max;
    }

    /**
     * Caps the size of a section's page (story/feed), as a server with smaller pages would, so
     * that the few stories here come in more than one page; 0, the default, keeps the app's limit.
     */
    public synchronized void setFeedLimit(int max) {
        feedLimit = max;
    }

    /** Gives the story the time, in seconds, as a server whose story was updated then. */
    public synchronized void setStoryTime(String id, long seconds) throws JSONException {
        byId.get(id).put("canonical", seconds).put("updated", seconds).put("canonical_int", seconds);
        stories.sort((a, b) -> Long.compare(b.optLong("canonical"), a.optLong("canonical")));
    }

    /** The analytics events stored so far, each the parameters of one analytics/track request. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void load() throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("/server/stories.json")) {
            JSONObject file = new JSONObject(new String(read(in), "UTF-8"));
            config = file.getJSONObject("config");
            defaultSettings = file.getJSONObject("settings");
            sections = file.getJSONArray("sections");
            JSONArray list = file.getJSONArray("stories");
            for (int i = 0; i < list.length(); i++) {
                JSONObject s = list.getJSONObject(i);
                // The story's time is that of its newest point; topic_ids is its first own section.
                long canonical = 0;
                for (JSONObject p : points(s)) canonical = Math.max(canonical, p.getLong("updated"));
                s.put("canonical", canonical).put("updated", canonical).put("canonical_int", canonical);
                s.put("published_orig", s.getLong("published")).put("topic_ids", "");
                JSONArray sections = s.getJSONArray("sections");
                for (int j = sections.length() - 1; j >= 0; j--) {
                    if (!sections.getString(j).equals("top") && !sections.getString(j).equals("all")) s.put("topic_ids", sections.getString(j));
                }
                stories.add(s);
                byId.put(s.getString("_id"), s);
            }
            // Newest first, which is the order of every list answered.
            stories.sort((a, b) -> Long.compare(b.optLong("canonical"), a.optLong("canonical")));
        } catch (JSONException e) {
            throw new IllegalStateException("Bad /server/stories.json", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(read(exchange.getRequestBody()), "UTF-8")));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            answer = call(path, params, base);
        } catch (Exception e) {
            answer = error("ServerError", String.valueOf(e));
        }
        byte[] out = (answer == null ? unknown(path) : answer).toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Answers one request, from HTTP or from a batch, or null for an unknown path. The method does
     * not matter, only the path.
     */
    private synchronized JSONObject call(String path, Map<String, String> p, String base) throws JSONException {
        path = path.startsWith("/") ? path.substring(1) : path;
        User user = tokens.get(p.get("auth_token"));
        switch (path) {
            case "auth/register": return register(p);
            case "auth/login": return login(p);
            case "auth/login_guest": return loginGuest(p);
            case "user/reset":
                User known = byEmail(p.get("email"));
                return known == null ? notFound() : data(new JSONObject().put("email", known.email));
            case "system/status": return data("ok");
            case "system/config": return systemConfig(base);
            case "story/sections": return data(sections);
            case "story/feed": return feed(user, value(p, "section", "all"), p);
            case "story/preview": return feed(null, "all", p);
            case "story/search": return search(user, p.get("term"));
            case "story/wire": return wire(user, p, base);
            case "story/fetch": return fetch(user, p);
            case "analytics/track":
                events.add(new JSONObject(p));
                return data(new JSONObject().put("tracked", events.size()));
            case "batch": return batch(p, base);
            default:
        }
        if (!FOR_USERS.contains(path)) {
            return null;
        }
        if (user == null) return error("AuthInvalidTokenError", "Invalid or missing auth_token");
        switch (path) {
            case "auth/logout":
                tokens.remove(p.get("auth_token"));
                return data(new JSONObject().put("_id", user.id));
            case "auth/google_now":
                user.googleNow = value(p, "token", user.googleNow);
                return data(new JSONObject().put("google_now_refresh_token", user.googleNow));
            case "user/device":
                JSONObject device = new JSONObject().put("namespace", value(p, "namespace", ""))
                        .put("device_id", value(p, "device_id", "")).put("os_type", value(p, "os_type", ""));
                user.devices.put(device);
                return data(device);
            case "user/settings":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().equals("auth_token")) continue;
                    if (defaultSettings.opt(e.getKey()) instanceof JSONArray) {
                        // a list setting arrives as comma-separated text and is kept as a list
                        JSONArray list = new JSONArray();
                        for (String item : e.getValue().split(",")) if (!item.isEmpty()) list.put(item);
                        user.settings.put(e.getKey(), list);
                        continue;
                    }
                    boolean flag = e.getValue().equals("true") || e.getValue().equals("false");
                    user.settings.put(e.getKey(), flag ? (Object) Boolean.valueOf(e.getValue()) : e.getValue());
                }
                return data(user.settings);
            case "user/update":
                user.name = value(p, "name", user.name);
                user.email = value(p, "email", user.email);
                return data(userJson(user, p.get("auth_token")));
            case "auth/validate": return data(userJson(user, p.get("auth_token")));
            default: return mark(user, path, p.get("story_id"));
        }
    }

    // ---- users

    private JSONObject register(Map<String, String> p) throws JSONException {
        if (byEmail(p.get("email")) != null || ("facebook".equals(p.get("type")) && find("facebook", p.get("fb_uid")) != null)) {
            return error("AuthUserExistsError", "This account already exists");
        }
        return session(newUser(value(p, "type", "email"), p));
    }

    /** Email and password by default; facebook, google and twitter by their uid fields. */
    private JSONObject login(Map<String, String> p) throws JSONException {
        String type = value(p, "type", "");
        User user;
        if (type.equals("facebook")) {
            user = find(type, p.get("fb_uid"));
            if (user == null) return notFound();
            user.fbToken = value(p, "access_token", user.fbToken);
        } else if (type.equals("google") || type.equals("twitter")) {
            String uid = p.get(type.equals("google") ? "google_uid" : "twitter_uid");
            user = find(type, uid);
            if (user == null && type.equals("twitter") && uid == null) {
                // A sign-in with tokens finds the user who last signed in with them, or makes one.
                for (User u : users) if (u.twitterToken.equals(value(p, "oauth_token", "-"))) user = u;
            }
            if (user == null) {
                // The first sign-in creates the account, or turns the sending guest into it.
                User guest = tokens.get(p.get("auth_token"));
                if (guest != null && guest.type.equals("guest") && guest.id.equals(p.get("guest_id"))) {
                    user = guest;
                    user.type = type;
                    profile(user, p);
                } else {
                    user = newUser(type, p);
                }
            }
            if (type.equals("google")) {
                user.googleUid = uid;
            } else {
                user.twitterUid = value(p, "twitter_uid", user.twitterUid);
                user.twitterToken = value(p, "oauth_token", user.twitterToken);
                user.twitterName = value(p, "name", user.twitterName);
            }
        } else {
            user = byEmail(p.get("email"));
            if (user == null || user.password == null || !user.password.equals(p.get("password"))) return notFound();
        }
        return session(user);
    }

    /** A guest signs in again by its email, or a new guest is made. */
    private JSONObject loginGuest(Map<String, String> p) throws JSONException {
        User user = byEmail(p.get("email"));
        if (user != null && !user.type.equals("guest")) return error("AuthUserExistsError", "This email belongs to a user");
        if (user == null) {
            user = newUser("guest", p);
            if (user.email.isEmpty()) user.email = "guest" + user.id + "@guest.localhost";
            user.firstName = "Guest";
            user.name = "Guest";
        }
        return session(user);
    }

    private User newUser(String type, Map<String, String> p) throws JSONException {
        User user = new User();
        user.id = String.valueOf(1000 + users.size());
        user.type = type;
        user.settings = new JSONObject(defaultSettings.toString());
        profile(user, p);
        if (type.equals("facebook")) {
            user.fbUid = value(p, "fb_uid", "");
            user.fbToken = value(p, "access_token", "");
        }
        users.add(user);
        return user;
    }

    private static void profile(User user, Map<String, String> p) {
        user.email = value(p, "email", user.email);
        user.password = value(p, "password", user.password);
        user.name = value(p, "name", user.name);
        user.firstName = value(p, "first_name", user.firstName);
        user.lastName = value(p, "last_name", user.lastName);
    }

    private User byEmail(String email) {
        for (User u : users) if (email != null && !email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User find(String type, String uid) {
        for (User u : users) {
            String own = type.equals("facebook") ? u.fbUid : type.equals("google") ? u.googleUid : u.twitterUid;
            if (uid != null && !uid.isEmpty() && own.equals(uid)) return u;
        }
        return null;
    }

    /** Issues a new token for the user and answers the user object. */
    private JSONObject session(User user) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user);
        return data(userJson(user, token.toString()));
    }

    private static JSONObject userJson(User u, String token) throws JSONException {
        return new JSONObject().put("_id", u.id).put("email", u.email).put("name", u.name).put("first_name", u.firstName)
                .put("last_name", u.lastName).put("created", u.created).put("auth_token", token)
                .put("fb_uid", u.fbUid).put("fb_token", u.fbToken).put("fb_share_uid", u.fbUid).put("fb_share_token", u.fbToken)
                .put("twitter_token", u.twitterToken).put("twitter_username", u.twitterName)
                .put("google_now_refresh_token", u.googleNow).put("settings", u.settings);
    }

    // ---- stories

    private JSONObject systemConfig(String base) throws JSONException {
        JSONObject data = new JSONObject(config.toString());
        JSONObject prefixes = data.getJSONObject("image_prefixes");
        for (Iterator<String> it = config.getJSONObject("image_prefixes").keys(); it.hasNext(); ) {
            String key = it.next();
            prefixes.put(key, base + prefixes.getString(key));
        }
        return data(data);
    }

    private JSONObject mark(User user, String path, String id) throws JSONException {
        if (id == null || !byId.containsKey(id)) return error("StoryNotFoundError", "No story " + id);
        if (path.equals("story/follow")) user.follows.put(id, now());
        else if (path.equals("story/unfollow")) user.follows.remove(id);
        else if (path.equals("story/read")) user.reads.put(id, now());
        else user.seen.add(id);
        return data(state(copy(byId.get(id), STUB), byId.get(id), user));
    }

    /** One page of a section, newest first: since and until bound the story time, exclusive. */
    private JSONObject feed(User user, String section, Map<String, String> p) throws JSONException {
        long since = number(p.get("since"), 0), until = number(p.get("until"), 0);
        long limit = number(p.get("limit"), 20), last = 0;
        if (feedLimit > 0) limit = Math.min(limit, feedLimit);
        JSONArray heroes = new JSONArray(), list = new JSONArray();
        boolean more = false;
        for (JSONObject s : stories) {
            boolean in = section.equals("_followed") ? user != null && user.follows.containsKey(s.getString("_id"))
                    : section.equals("all") || contains(s.getJSONArray("sections"), section);
            long time = s.getLong("canonical");
            if (!in || (since > 0 && time <= since) || (until > 0 && time >= until)) continue;
            if (list.length() == limit) {
                more = true;
                break;
            }
            list.put(state(copy(s, STUB), s, user));
            last = time;
            if (until == 0 && s.has("hero") && !section.equals("_followed")) {
                JSONObject hero = state(copy(s, HERO), s, user);
                heroes.put(hero.put("image_dimensions", s.getJSONObject("hero").getString("image_dimensions")));
            }
        }
        // "done" comes first: the app drops a cursor that follows a true "done".
        JSONObject next = new JSONObject().put("done", !more).put("since", more ? "" + since : JSONObject.NULL)
                .put("until", more ? "" + last : JSONObject.NULL);
        int badge = badge(user);
        JSONObject data = new JSONObject().put("hero", heroes).put("stories", list).put("next", next).put("badge", badge);
        return data(data).put("badge", badge);
    }

    private JSONObject search(User user, String term) throws JSONException {
        JSONArray list = new JSONArray();
        String t = term == null ? "" : term.trim().toLowerCase();
        for (JSONObject s : stories) {
            if (!t.isEmpty() && (s.getString("headline").toLowerCase().contains(t) || s.getString("deck").toLowerCase().contains(t))) {
                list.put(state(copy(s, STUB), s, user).put("canonical_int", s.getLong("canonical")));
            }
        }
        return data(list);
    }

    /**
     * The brief: one item per story, newest first, only followed ones in mode "updates". A story
     * the user read before and that has new points since comes as those points alone. The next
     * cursor is a full URL of the following page.
     */
    private JSONObject wire(User user, Map<String, String> p, String base) throws JSONException {
        long limit = number(p.get("limit"), 25), offset = number(p.get("offset"), 0);
        if (wireLimit > 0) limit = Math.min(limit, wireLimit);
        String mode = value(p, "mode", "both");
        List<JSONObject> all = new ArrayList<>();
        int badges = 0, updates = 0;
        for (JSONObject s : stories) {
            if (mode.equals("updates") && (user == null || !user.follows.containsKey(s.getString("_id")))) continue;
            all.add(s);
            int badge = badge(s, user);
            badges += badge;
            if (badge > 0) updates++;
        }
        JSONArray items = new JSONArray();
        for (int i = (int) offset; i < all.size() && i < offset + limit; i++) items.put(briefItem(all.get(i), user));
        JSONObject data = new JSONObject().put("items", items).put("badge_count", badges).put("available_wire_count", all.size())
                .put("available_update_count", updates);
        JSONObject next = new JSONObject().put("done", offset + limit >= all.size());
        if (offset + limit < all.size()) {
            String url = base + "story/wire?auth_token=" + encode(value(p, "auth_token", "")) + "&limit=" + limit
                    + "&mode=" + encode(mode) + "&offset=" + (offset + limit);
            data.put("next", url);
            next.put("next", url);
        }
        return data(data).put("next", next);
    }

    private JSONObject briefItem(JSONObject s, User user) throws JSONException {
        long readAt = readAt(s, user);
        int badge = badge(s, user);
        boolean onlyNew = readAt > 0 && badge > 0;
        JSONObject story = state(copy(s, STUB), s, user);
        for (String key : MORE) story.put(key, s.get(key));
        story.put("seen", user != null && user.seen.contains(s.getString("_id"))).put("style", badge > 0 ? "update" : "brief")
                .put("_checksum", full(s, user).getString("_checksum"));
        JSONArray points = new JSONArray();
        for (JSONObject point : points(s)) {
            if (!onlyNew || point.getLong("updated") > readAt) points.put(point(point, s, user));
        }
        return new JSONObject().put("story", story).put("points", points).put("granularity", onlyNew ? "points" : "story");
    }

    /** Full stories by id, leaving out each one whose checksum the app sent unchanged. */
    private JSONObject fetch(User user, Map<String, String> p) throws JSONException {
        String[] ids = value(p, "story_ids", "").split(",");
        String[] sums = value(p, "checksums", "").split(",", -1);
        JSONArray list = new JSONArray();
        boolean found = false;
        for (int i = 0; i < ids.length; i++) {
            JSONObject s = byId.get(ids[i].trim());
            if (s == null) continue;
            found = true;
            JSONObject story = full(s, user);
            if (i >= sums.length || !story.getString("_checksum").equals(sums[i])) list.put(story);
        }
        if (!found) return error("StoryNotFoundError", "No story " + p.get("story_ids"));
        return data(new JSONObject().put("stories", list));
    }

    private JSONObject full(JSONObject s, User user) throws JSONException {
        JSONObject o = state(copy(s, STUB), s, user);
        for (String key : MORE) o.put(key, s.get(key));
        JSONArray points = new JSONArray(), bridges = new JSONArray();
        for (JSONObject point : points(s)) points.put(point(point, s, user));
        JSONArray ids = s.getJSONArray("bridges");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject b = byId.get(ids.getString(i));
            boolean placeholder = b.getString("image_attribution").equals("placeholder") && !b.getString("live_mode").equals("normal");
            String mode = b.getString("live_mode");
            bridges.put(copy(b, "_id", "headline", "topic_ids", "thumb", "image_attribution", "updated", "sections", "published")
                    .put("image", placeholder ? Character.toUpperCase(mode.charAt(0)) + mode.substring(1) + "_Placeholder" : b.getString("image")));
        }
        o.put("citations", s.getJSONArray("citations")).put("sources", s.getJSONArray("sources")).put("bridges", bridges)
                .put("points", points).put("order", s.getJSONArray("order"));
        // The watch's story pages read the older story fields too.
        o.put("type", "story").put("image_origin_rect", "");
        CRC32 crc = new CRC32();
        try {
            crc.update(o.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return o.put("_checksum", Long.toHexString(crc.getValue()));
    }

    /** A point with its "update" mark, its bridges as links to the stories named and its sources. */
    private JSONObject point(JSONObject point, JSONObject s, User user) throws JSONException {
        boolean fresh = user != null && user.follows.containsKey(s.getString("_id")) && point.getLong("updated") > readAt(s, user);
        JSONObject o = copy(point, "_id", "type", "updated", "data").put("update", fresh ? "new" : "normal");
        JSONArray links = new JSONArray(), ids = point.optJSONArray("bridges");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject b = byId.get(ids.getString(i));
            links.put(copy(b, "_id", "headline", "thumb").put("slug", b.getString("headline")).put("title", b.getString("headline")).put("updated", b.getLong("canonical")));
        }
        return o.put("bridges", links).put("sources", point.has("sources") ? point.getJSONArray("sources") : new JSONArray());
    }

    /** The story's points in its "order". */
    private static List<JSONObject> points(JSONObject s) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray order = s.getJSONArray("order"), points = s.getJSONArray("points");
        for (int i = 0; i < order.length(); i++) {
            for (int j = 0; j < points.length(); j++) {
                if (points.getJSONObject(j).getString("_id").equals(order.getString(i))) list.add(points.getJSONObject(j));
            }
        }
        return list;
    }

    /** Adds the user's marks: followed, read (read with nothing new since) and badge. */
    private JSONObject state(JSONObject o, JSONObject s, User user) throws JSONException {
        String id = s.getString("_id");
        int badge = badge(s, user);
        boolean read = user != null && user.reads.containsKey(id) && badge == 0;
        return o.put("followed", user != null && user.follows.containsKey(id)).put("read", read).put("badge", badge)
                .put("update", badge > 0 ? "new" : "");
    }

    /** The number of points of a followed story updated after the user last read it. */
    private int badge(JSONObject s, User user) throws JSONException {
        if (user == null || !user.follows.containsKey(s.getString("_id"))) return 0;
        int count = 0;
        for (JSONObject point : points(s)) if (point.getLong("updated") > readAt(s, user)) count++;
        return count;
    }

    private int badge(User user) throws JSONException {
        int count = 0;
        for (JSONObject s : stories) count += badge(s, user);
        return count;
    }

    private static long readAt(JSONObject s, User user) throws JSONException {
        Long time = user == null ? null : user.reads.get(s.getString("_id"));
        return time == null ? 0 : time;
    }

    /** Runs the sub-requests in order, each with the batch's token unless it names its own. */
    private JSONObject batch(Map<String, String> p, String base) throws JSONException {
        String text = value(p, "requests", "[]");
        JSONArray requests = new JSONArray(text.startsWith("[") ? text : decode(text)), answers = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            Map<String, String> params = new HashMap<>();
            params.put("auth_token", p.get("auth_token"));
            JSONObject given = request.optJSONObject("params");
            for (Iterator<String> it = given == null ? new ArrayList<String>().iterator() : given.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, given.getString(key));
            }
            String path = request.optString("path", request.optString("endpoint"));
            JSONObject answer = call(path, params, base);
            answers.put(answer == null ? unknown(path) : answer);
        }
        return new JSONObject().put("status", "ok").put("data", answers);
    }

    // ---- helpers

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) if (from.has(key)) o.put(key, from.get(key));
        return o;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) if (array.getString(i).equals(value)) return true;
        return false;
    }

    private static JSONObject data(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private static JSONObject unknown(String path) {
        return error("NotFoundError", "No endpoint " + path);
    }

    private static JSONObject notFound() {
        return error("AuthUserNotFoundError", "No user with these credentials");
    }

    private static JSONObject error(String type, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads a query string or a form body. Values are decoded where they decode; the app sends some
     * of them raw. A "requests" value is taken whole, to the end of the body.
     */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) return map;
        int requests = text.startsWith("requests=") ? 0 : text.indexOf("&requests=");
        if (requests >= 0) {
            map.put("requests", text.substring(text.indexOf('=', requests) + 1));
            text = text.substring(0, requests);
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parameter, or the fallback when it is missing or empty. */
    private static String value(Map<String, String> p, String key, String fallback) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? fallback : v;
    }

    private static long number(String text, long fallback) {
        return text == null || text.isEmpty() ? fallback : Long.parseLong(text);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
