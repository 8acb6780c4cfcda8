/*
 * Persists a story-list entry in the Slug table, built from JSON by parse. Besides copying fields,
 * parse maps live_mode to an integer code and works out canonical, which is stored in the
 * "downloaded" column, from the pinned and read flags.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Slug")
public class Slug extends Model {

    @Column(name = "headline")
    public String headline;
    @Column(name = "story_id")
    public String story_id;
    @Column(name = "read_story_id")
    public String read_story_id;
    @Column(name = "deck")
    public String deck;
    @Column(name = "livemode")
    public int liveMode;
    @Column(name = "badge")
    public int badge;
    @Column(name = "published")
    public long published;
    @Column(name = "thumb")
    public String thumb;
    @Column(name = "section")
    public String section;
    @Column(name = "read")
    public boolean isRead;
    @Column(name = "followed")
    public boolean isFollowed;
    /**
     * The column name "downloaded" differs from the field name; parse computes the value from
     * pinned and read.
     */
    @Column(name = "downloaded")
    public long canonical;
    @Column(name= "read_time")
    public long readTime;
    @Column(name = "updated")
    public long updated;

    @Column(name = "pinned")
    public boolean pinned;

    public Slug() {
        super();
    }

    /**
     * Only _id and headline are required; missing numbers default to 0 and missing flags to false.
     */
    public Slug parse(JSONObject json) throws JSONException {
        this.story_id = json.getString("_id");
        this.read_story_id = this.story_id;
        this.badge = json.optInt("badge");
        this.headline = json.getString("headline");
        this.deck = json.optString("deck");
        this.published = json.optLong("published", 0);
        this.updated = json.optLong("updated", 0);
        this.thumb = json.optString("thumb");
        this.isRead = json.optBoolean("read");
        this.isFollowed = json.optBoolean("followed");
        this.readTime = 0;

        // Uses the same codes as Marquee: normal 0, breaking 1, developing 2, happening 3. Any
        // other string leaves liveMode unchanged.
        String livemode = json.optString("live_mode");

        if (livemode.equals("normal")) {
            this.liveMode = 0;
        } else if (livemode.equals("breaking")) {
            this.liveMode = 1;
        } else if (livemode.equals("developing")) {
            this.liveMode = 2;
        } else if (livemode.equals("happening")) {
            this.liveMode = 3;
        }

        this.pinned = json.optBoolean("pinned");
        boolean read = json.optBoolean("read");

        // A pinned, unread entry gets the current time in milliseconds. Otherwise canonical comes
        // from the "canonical" key, or from published when that key is absent, so published 1000
        // with no canonical key gives 1000.
        if (this.pinned && read == false) {
            this.canonical = System.currentTimeMillis();
        }
        else {
            this.canonical = json.optLong("canonical", this.published);
        }

        return this;
    }

}
