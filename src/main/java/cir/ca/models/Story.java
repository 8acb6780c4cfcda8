/*
 * Persists a full story in the Story table and parses it from JSON. BasePoint, StoryRelated,
 * StoryBridge and Citation rows refer back through their cascading Story column, and points(),
 * related(), bridges() and citations() query them. unroll caches the first three in the unrolled
 * lists, which are not columns and stay null until it runs. parse copies most fields, records the
 * download time and calls processAttribution to derive the display text for the hero-image
 * attribution.
 */
package cir.ca.models;

import android.text.TextUtils;

import cir.ca.utils.UrlFormatter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Story")
public class Story extends Model {

    @Column(name = "story_id")
    public String storyId;
    @Column(name = "downloaded")
    public long downloaded;
    @Column(name = "updated")
    public long updated;
    @Column(name = "headline")
    public String headline;
    @Column(name = "point_order")
    public String pointOrder;
    @Column(name = "followed")
    public boolean isFollowed;
    /**
     * Copied from storyId inside parse, so it matches only when storyId was set before parse runs.
     */
    @Column(name = "followed_story_id")
    public String followed_story_id;
    @Column(name = "checksum")
    public String checksum;
    @Column(name = "deck")
    public String deck;
    /**
     * 1 when the JSON "update" value is "new", otherwise 0.
     */
    @Column(name = "deck_update")
    public int deck_update;
    @Column(name = "cached_timestamp")
    public long cached;
    @Column(name = "heroimage")
    public String heroimage;
    @Column(name = "heroimageattribution")
    public String heroimageattribution;
    @Column(name = "imageXCenter")
    public int imageXCenter;
    @Column(name = "imageYCenter")
    public int imageYCenter;
    @Column(name = "imageHeight")
    public int imageHeight;
    @Column(name = "imageWidth")
    public int imageWidth;
    @Column(name = "imageattribution")
    public String imageattribution;
    @Column(name = "created_timestamp")
    public long created;
    @Column(name = "topic_ids")
    public String topicIds;
    @Column(name = "badge_count")
    public int badgeCount;
    @Column(name = "published_timestamp")
    public long publishedTimestamp;
    @Column(name = "published_orig_timestamp")
    public long publishedOrigTimestamp;
    @Column(name = "read")
    public int read;
    @Column(name = "short_uri")
    public String short_uri;
    /**
     * Holds the raw live_mode string, not the integer codes used by Slug and Marquee.
     */
    @Column(name = "status")
    public String status;
    @Column(name = "thumbImage")
    public String thumbImage;
    @Column(name = "titleImage")
    public String titleImage;
    @Column(name = "image")
    public String image;
    @Column(name = "hero_image_origin_rect")
    public String hero_image_origin_rect;
    @Column(name = "hero_image_focus")
    public String hero_image_focus;
    @Column(name = "type")
    public String type;
    @Column(name = "slug")
    public String slug;
    @Column(name = "titleImageAttribution")
    public String titleImageAttribution;

    @Column(name = "titleImageAttributionText")
    public String titleImageAttributionText;

    public List<BasePoint> unrolledPoints;
    public List<StoryRelated> unrolledLinks;
    public List<StoryBridge> unrolledBridges;

    /**
     * Not a column; starts false and parse does not change it.
     */
    public boolean fake = false;

    public Story() {
        super();
    }

    /**
     * Clears the text first, then reads image_attribution and falls back to
     * title_image_attribution when that is empty. Prefixes are tested in order with contains, so
     * the first match wins. A plain "REUTERS" anywhere also yields the Reuters notice, and an
     * unknown or empty attribution gives "".
     */
    private void processAttribution(JSONObject json)
    {
        this.titleImageAttributionText = "";

        this.heroimageattribution = json.optString("image_attribution");

        if (heroimageattribution.equals("")) {
            heroimageattribution = json.optString("title_image_attribution");
        }

        if (this.heroimageattribution.contains("url|")) {
            // Everything after the first "|" is taken as the URL; "url|some.site/page" gives
            // "Source: " plus UrlFormatter's rendering of "some.site/page".
            String url = heroimageattribution.substring(heroimageattribution.indexOf("|")+1);

            if (url == null) {
                titleImageAttributionText = "";
            }
            else {
                try {
                    titleImageAttributionText = "Source: " + UrlFormatter.format(url);
                } catch (URISyntaxException e) {
                    // Unlike BasePoint, a malformed URL falls back to showing the raw text after
                    // the bar.
                    titleImageAttributionText = url;
                    e.printStackTrace();
                }
            }
        }
        else if (this.heroimageattribution.contains("reutersconnect|")) {
            Calendar c = Calendar.getInstance();
            // The year comes from the device clock at parse time.
            titleImageAttributionText = "Copyright " + c.get(Calendar.YEAR) + " Reuters";
        }
        else if (this.heroimageattribution.contains("REUTERS")) {
            Calendar c = Calendar.getInstance();
            titleImageAttributionText = "Copyright " + c.get(Calendar.YEAR) + " Reuters";
        }
        else if (this.heroimageattribution.contains("wikimedia|")) {
            titleImageAttributionText = "CC BY-ND WikiCommons";
        }
        else if (this.heroimageattribution.contains("loc|")) {
            titleImageAttributionText = "CC BY-ND Library Of Congress";
        }
        else if (this.heroimageattribution.contains("flickr-cc|")) {
            titleImageAttributionText = "CC BY-ND Flickr";
        }
        else {
            titleImageAttributionText = "";
        }

    }

    public List<BasePoint> points() {
        return getMany(BasePoint.class, "Story");
    }

    public List<StoryRelated> related() {
        return getMany(StoryRelated.class, "Story");
    }

    public List<StoryBridge> bridges() {
        return getMany(StoryBridge.class, "Story");
    }

    public List<Citation> citations() {
        return getMany(Citation.class, "Story");
    }

    /**
     * Snapshots three relations but not citations; later row changes are seen only after unroll
     * runs again.
     */
    public void unroll() {
        this.unrolledPoints = this.points();
        this.unrolledLinks = this.related();
        this.unrolledBridges = this.bridges();
    }

    /**
     * Most keys are read with getString, getInt or getLong and throw JSONException when absent.
     * Because downloaded is assigned last, a failed parse leaves it unchanged even though earlier
     * fields may already have been overwritten.
     */
    public Story parse(JSONObject json) throws JSONException {

        this.updated = json.optLong("updated");
        this.deck = json.getString("deck");
        this.headline = json.getString("headline");
        this.heroimage = json.getString("image");
        this.badgeCount = json.getInt("badge");
        // Uppercased before storing; a missing key gives "".
        this.topicIds = json.optString("topic_ids").toUpperCase();

        // image_focus is required; "512,256" sets imageXCenter to 512 and imageYCenter to 256,
        // while an empty value keeps the old centers.
        this.hero_image_focus = json.getString("image_focus");

        if (!TextUtils.isEmpty(this.hero_image_focus)) {
            String[] imageParts = this.hero_image_focus.split(",");
            this.imageXCenter = Integer.parseInt(imageParts[0]);
            this.imageYCenter = Integer.parseInt(imageParts[1]);
        }

        this.hero_image_origin_rect = json.getString("image_origin_rect");
        this.checksum = json.optString("_checksum");
        this.publishedOrigTimestamp = json.getLong("published_orig");
        this.publishedTimestamp = json.getLong("published");
        this.short_uri = json.getString("short_uri");
        this.status = json.optString("live_mode");
        this.thumbImage = json.getString("thumb");
        this.titleImage = json.getString("title_image");

        this.deck_update = (json.optString("update").equals("new")) ? 1 : 0;

        boolean isFollowed = json.optBoolean("followed");

        this.isFollowed = isFollowed;
        // storyId is not read from JSON here, so this copies whatever storyId held before the
        // call, which is null on a fresh object.
        this.followed_story_id = this.storyId;

        processAttribution(json);

        this.type = json.getString("type");
        this.slug = json.getString("slug");

        this.downloaded = System.currentTimeMillis();

        return this;
    }

}
