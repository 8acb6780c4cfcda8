/*
 * Stores one story as a database row whose child rows (points, citations, related sources,
 * bridges) point back to it through their "StoryLine" column. parse reads a full story object from
 * a JsonReader, and parseBrief reads a brief wrapper holding a "story" object and a "points"
 * array. Both delete any earlier row with the same story_id, buffer the children in memory, and
 * save this row before the children so they have a row id to reference. extractTopicFilters sets
 * topicIds and the isFiltered flag from the sections, and processAttribution derives the image
 * credit text. unroll loads the saved children back and estimates timeToRead.
 */
package cir.ca.models;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.utils.NetUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@Table(name = "StoryLine")
public class StoryLine extends Model {
    /**
     * Values for pointsOnly, set only by parseBrief from "granularity": "points" gives
     * POINTS_ONLY, and any other string gives REGULAR.
     */
    public static final int REGULAR = 0;
    public static final int POINTS_ONLY = 1;

    @Column(name = "story_id") public String storyId;
    @Column(name = "updated") public long updated;
    @Column(name = "downloaded") public long downloaded;
    @Column(name = "created_timestamp") public long created;
    @Column(name = "cached_timestamp") public long cached;
    @Column(name = "checksum") public String checksum;
    @Column(name = "granularity") public int pointsOnly;  //0 regular, 1 points only
    @Column(name = "topic_ids") public String topicIds;
    @Column(name = "point_order") public String pointOrder;
    @Column(name = "short_uri") public String short_uri;

    @Column(name = "headline") public String headline;
    @Column(name = "hero_image_focus") public String hero_image_focus;
    @Column(name = "hero_image_origin_rect") public String hero_image_origin_rect;
    /**
     * Not a column; holds "image_attribution_text" during parsing, and when non-empty it takes
     * priority over the raw attribution in processAttribution.
     */
    String imageAttrText;

    @Column(name = "heroimage") public String heroimage;
    @Column(name = "heroimageattribution") public String heroimageattribution;
    @Column(name = "published_timestamp") public long publishedTimestamp;
    @Column(name = "published_orig_timestamp") public long publishedOrigTimestamp;
    @Column(name = "followed_story_id") public String followed_story_id;
    @Column(name = "badge_count") public int badgeCount;
    @Column(name = "titleImage") public String titleImage;
    @Column(name = "titleImageAttribution") public String titleImageAttribution;
    @Column(name = "titleImageAttributionText") public String titleImageAttributionText;

    @Column(name = "slug") public String slug;
    @Column(name = "deck") public String deck;
    @Column(name = "image") public String image;
    @Column(name = "imageXCenter") public int imageXCenter;  //image hero focus x
    @Column(name = "imageYCenter") public int imageYCenter;  //image hero focus y
    @Column(name = "imageWidth") public int imageWidth;
    @Column(name = "imageHeight") public int imageHeight;
    @Column(name = "imageattribution") public String imageattribution;
    @Column(name = "status") public String status;
    @Column(name = "thumbImage") public String thumbImage;
    @Column(name = "type") public String type;
    /**
     * Set to 1 by extractTopicFilters when the story's sections fall only under filtered or
     * unnamed topics; the parsers reset it to 0 before each extraction.
     */
    @Column(name = "filtration") public int isFiltered;  //is this story blacklisted
    @Column(name = "deck_update") public int deck_update;
    @Column(name = "read") public int read;
    @Column(name = "followed") public boolean isFollowed;
    /**
     * Not persisted; when true, parse replaces updated with a stored pin time.
     */
    public boolean pinned = false;
    public int timeToRead = 0;

    /**
     * These lists stay null until unroll loads them.
     */
    public List<StoryPoint> unrolledPoints;
    public List<RelatedStory> unrolledLinks;
    public List<StoryBridged> unrolledBridges;
    public List<Biblio> unrolledBiblios;

    /**
     * Loads the four child lists, then sums the character counts of headline, deck and each
     * point's caption, text and quote into timeToRead, skipping nulls. The sum is added to the
     * current value, which starts at 0 on a new instance.
     */
    public void unroll() {
        unrolledPoints = points();
        unrolledLinks = related();
        unrolledBridges = bridges();
        unrolledBiblios = citations();

        if (headline != null) {
            timeToRead += headline.length();
        }
        if (deck != null) {
            timeToRead += deck.length();
        }
        for (StoryPoint sp : unrolledPoints) {
            if (sp.dataCaption != null) {
                timeToRead += sp.dataCaption.length();
            }
            if (sp.dataText != null) {
                timeToRead += sp.dataText.length();
            }
            if (sp.dataQuote != null) {
                timeToRead += sp.dataQuote.length();
            }
        }
        // Integer division truncates, for example 1000 characters give 2 and 399 give 0.
        timeToRead /= 400;
    }

    /**
     * Each getMany call queries rows of the given class whose "StoryLine" column holds this row's
     * id, so it returns nothing until this row has been saved.
     */
    public List<StoryPoint> points() {
        return getMany(StoryPoint.class, "StoryLine");
    }

    public List<Biblio> citations() {
        return getMany(Biblio.class, "StoryLine");
    }

    public List<RelatedStory> related() {
        return getMany(RelatedStory.class, "StoryLine");
    }

    public List<StoryBridged> bridges() {
        return getMany(StoryBridged.class, "StoryLine");
    }

    public StoryLine() {
    }

    /**
     * Expects the reader at the start of a story object and consumes it through endObject.
     * Children are buffered and saved only after this row's own save, because they reference its
     * row id.
     */
    public StoryLine parse(JsonReader lineObj) throws IOException {
        ArrayList<Biblio> store_biblio = new ArrayList<>();
        ArrayList<StoryBridged> store_bridged = new ArrayList<>();
        ArrayList<RelatedStory> store_related = new ArrayList<>();
        ArrayList<String> store_order = new ArrayList<>();
        // Points are keyed by their id so the "order" array can pick them out afterwards.
        HashMap<String, StoryPoint> store_points = new HashMap<>();

        lineObj.beginObject();
        String heroImageAttribution = "";
        while (lineObj.hasNext()) {
            String name = lineObj.nextName();
            if (name.equals("_id")) {
                this.storyId = lineObj.nextString();
                followed_story_id = storyId;
                // Removes any earlier copy of the story so a re-download replaces it rather than
                // duplicating it; StoryBridged rows tied to the deleted row go with it through
                // their CASCADE key.
                new Delete().from(StoryLine.class).where("story_id=?", storyId).execute();
            } else if (name.equals("headline")) {
                this.headline = lineObj.nextString();
            } else if (name.equals("read")) {
                this.read = lineObj.nextBoolean() ? 1 : 0;
            } else if (name.equals("topic_ids")) {
                // The value is consumed so the reader stays aligned, and then dropped.
                lineObj.nextString();
            } else if (name.equals("pinned")) {
                this.pinned = lineObj.nextBoolean();
            } else if (name.equals("deck")) {
                this.deck = lineObj.nextString();
            } else if (name.equals("image")) {
                this.heroimage = lineObj.nextString();
            } else if (name.equals("image_focus")) {
                this.hero_image_focus = lineObj.nextString();
                // The focus string is split on commas, for example "120,45" gives x 120 and y 45.
                // A non-numeric part throws NumberFormatException, and a value without a comma
                // throws ArrayIndexOutOfBoundsException.
                if (!TextUtils.isEmpty(this.hero_image_focus)) {
                    String[] parts = this.hero_image_focus.split(",");
                    this.imageXCenter = Integer.parseInt(parts[0]);
                    this.imageYCenter = Integer.parseInt(parts[1]);
                }
            } else if (name.equals("hero_origin_rect")) {
                this.hero_image_origin_rect = lineObj.nextString();
            } else if (name.equals("image_attribution_text")) {
                JsonToken nextType = lineObj.peek();
                    if (nextType != JsonToken.NULL) {
                        imageAttrText = lineObj.nextString();
                    } else {
                        lineObj.skipValue();
                    }
            } else if (name.equals("_checksum")) {
                this.checksum = lineObj.nextString();
            } else if (name.equals("badge")) {
                badgeCount = lineObj.nextInt();
            } else if (name.equals("canonical")) {
                    JsonToken nextType = lineObj.peek();
                    if (nextType != JsonToken.NULL) {
                        // The "canonical" timestamp is what fills updated; a JSON null leaves it
                        // at 0.
                        updated = lineObj.nextLong();
                    } else {
                        lineObj.skipValue();
                    }
            } else if (name.equals("published")) {
                    JsonToken nextType = lineObj.peek();
                    if (nextType != JsonToken.NULL) {
                        publishedTimestamp = lineObj.nextLong();
                    } else {
                        lineObj.skipValue();
                    }
            } else if (name.equals("published_orig")) {
                    JsonToken nextType = lineObj.peek();
                    if (nextType != JsonToken.NULL) {
                        publishedOrigTimestamp = lineObj.nextLong();
                    } else {
                        lineObj.skipValue();
                    }
            } else if (name.equals("short_uri")) {
                short_uri = lineObj.nextString();
            } else if (name.equals("live_mode")) {
                status = lineObj.nextString();
            } else if (name.equals("thumb")) {
                thumbImage = lineObj.nextString();
            } else if (name.equals("sections")) {
                lineObj.beginArray();
                // Reset first because extractTopicFilters only ever sets the flag to 1, never back
                // to 0.
                HashMap<String, String> topicFilters = Filter.filters();
                isFiltered = 0;
                extractTopicFilters(lineObj, topicFilters);
                lineObj.endArray();
            } else if (name.equals("title_image")) {
                titleImage = lineObj.nextString();
            } else if (name.equals("slug")) {
                slug = lineObj.nextString();
            } else if (name.equals("image_attribution")) {
                JsonToken nextType = lineObj.peek();
                    if (nextType != JsonToken.NULL) {
                        heroImageAttribution = lineObj.nextString();
                    } else {
                        lineObj.skipValue();
                    }
            } else if (name.equals("followed")) {
                this.isFollowed = lineObj.nextBoolean();
            } else if (name.equals("followed")) {
                this.isFollowed = lineObj.nextBoolean();
            } else if (name.equals("update")) {
                // Only the exact string "new" marks the deck as updated (1); any other value gives
                // 0.
                String description = lineObj.nextString();
                if (description.equals("new")) {
                    deck_update = 1;
                } else {
                    deck_update = 0;
                }
            } else if (name.equals("citations")) {
                lineObj.beginArray();
                while (lineObj.hasNext()) {
                    Biblio biblio = new Biblio();
                    biblio.storyLine = this;
                    biblio.parse(lineObj);
                    store_biblio.add(biblio);
                }
                lineObj.endArray();
            } else if (name.equals("bridges")) {
                lineObj.beginArray();
                while (lineObj.hasNext()) {
                    StoryBridged bridged = new StoryBridged();
                    bridged.storyLine = this;
                    bridged.parse(lineObj);
                    store_bridged.add(bridged);
                }
                lineObj.endArray();
            } else if (name.equals("sources")) {
                lineObj.beginArray();
                while (lineObj.hasNext()) {
                    RelatedStory related = new RelatedStory();
                    related.storyLine = this;
                    related.parse(lineObj);
                    store_related.add(related);
                }
                lineObj.endArray();
            } else if (name.equals("points")) {
                lineObj.beginArray();
                while (lineObj.hasNext()) {
                    StoryPoint point = new StoryPoint();
                    point.storyLine = this;
                    point.parse(lineObj);
                    store_points.put(point.id, point);
                }
                lineObj.endArray();
            } else if (name.equals("order")) {
                lineObj.beginArray();
                while (lineObj.hasNext()) {
                    store_order.add(lineObj.nextString());
                }
                lineObj.endArray();
            } else {
                lineObj.skipValue();
            }
        }
        // Run after the loop because "image_attribution_text" and "image_attribution" can arrive
        // in either order; the empty backup means a missing attribution stays empty.
        processAttribution(heroImageAttribution, "");
        // Wall-clock time in milliseconds, unlike updated, which holds seconds for pinned stories.
        downloaded = System.currentTimeMillis();
        lineObj.endObject();


        // A pinned story keeps the time of its first pin across refreshes. The first time, the
        // current time in seconds is stored in KeyValue under "pinned_" plus the id; later parses
        // read that string back with parseInt.
        if (pinned) {
            String pin = KeyValue.get("pinned_" + storyId);
            if (pin != null) {
                this.updated = Integer.parseInt(pin);
            } else {
                this.updated = System.currentTimeMillis() / 1000;
                KeyValue.put("pinned_" + storyId, this.updated + "");
            }
        }

        // This row is saved first so its id exists for the children's "StoryLine" column.
        save();
        for (Biblio item : store_biblio) {
            item.save();
        }
        for (StoryBridged item : store_bridged) {
            item.save();
        }
        for (RelatedStory item : store_related) {
            item.save();
        }
        // Points are saved in "order" sequence, and points missing from that list are never saved.
        // An order id with no matching point is passed over.
        for (String id : store_order) {
            StoryPoint point = store_points.get(id);
            if (point == null) {
                continue;
            }
            point.save();
            // A point's sources and links are saved only after the point itself, for the same
            // parent-id reason.
            for (PointSource source : point.tempPointSources) {
                source.save();
            }
            for (Link link : point.tempLinks) {
                link.save();
            }
        }

        return this;
    }

    /**
     * Topics found in topicFilters count as bad and are skipped. The first other topic with a
     * printable name in Filter.allFilters sets topicIds, and any non-filtered topic other than
     * "all" or "top" counts as good. The story is flagged only when a bad topic was seen, no good
     * one, and the array was not empty. Example: ["world"] with "world" filtered gives isFiltered
     * 1, while [] never flags.
     */
    private void extractTopicFilters(JsonReader lineObj, HashMap<String, String> topicFilters) throws IOException {
        boolean noTopics = true;
        boolean containsTopFilter = false;
        boolean containsGoodTopicFilter = false;
        boolean topicIdsResolved = false;
        boolean containsBadTopicFilter = false;

        while (lineObj.hasNext()) {
            String topic = lineObj.nextString();

            //always include top
            boolean itsTop = topic.equals("top");
            if (!containsTopFilter) {
                containsTopFilter = itsTop;
            }

            //check if topic is filtered
            boolean itsAll = topic.equals("all");
            if (!itsAll && !itsTop) {
                if (topicFilters.get(topic) != null) {
                    noTopics = false;
                    containsBadTopicFilter = true;
                    continue;
                }
                // When allFilters is empty, the first eligible topic ends the search without
                // naming topicIds.
                if (!topicIdsResolved) { //only add topic ids for the first non-top filter
                    if (Filter.allFilters.size() > 0) {
                        String printableName = Filter.allFilters.get(topic);
                        if (printableName != null) {
                            topicIds = printableName;
                            topicIdsResolved = true;
                            // A named topic clears the bad flag set by earlier topics, for example
                            // ["sports" filtered, "world" named] ends unflagged.
                            containsBadTopicFilter = false;
                        } else {
                            topicIdsResolved = false;
                            containsBadTopicFilter = true;
                        }
                    } else {
                        topicIdsResolved = true;
                    }
                }
                // Reached for any non-filtered topic even if it had no printable name, which by
                // itself blocks flagging.
                containsGoodTopicFilter = true;
            }
            noTopics = false;
        }
        // Example: ["top"] with "top" not filtered gives topicIds "Top Stories" and no flag; if
        // "top" is itself in topicFilters, the story is marked bad.
        if (topicIds == null && containsTopFilter) {
            if (topicFilters.get("top") == null) {
                topicIds = "Top Stories";
                containsBadTopicFilter = false;
            } else {
                containsGoodTopicFilter = false;
                containsBadTopicFilter = true;
            }
        } else if (!containsTopFilter && topicIds == null) {
            containsGoodTopicFilter = false;
            containsBadTopicFilter = true;
        }
        if (containsBadTopicFilter && !containsGoodTopicFilter && !noTopics) {
            isFiltered = 1;
        }
    }

    /**
     * Unlike parse, this neither begins nor ends the outer object; the caller must position the
     * reader inside it and close it. Story fields sit under "story", brief points under "points",
     * and "granularity" sets pointsOnly. storyId gets a "_brief" suffix, so the delete removes
     * only the earlier brief row, not the full story.
     */
    public StoryLine parseBrief(JsonReader lineObj) throws IOException {
        ArrayList<StoryPoint> store_brief_point = new ArrayList<>();

        String style = "";
        String heroImageAttribution = "";
        boolean seen = false;
        while (lineObj.hasNext()) {
            String name = lineObj.nextName();
            if (name.equals("story")) {
                lineObj.beginObject();
                while (lineObj.hasNext()) {
                    String name2 = lineObj.nextName();
                    if (name2.equals("_id")) {
                        this.storyId = lineObj.nextString() + "_brief";
                        followed_story_id = storyId + "_brief";
                        new Delete().from(StoryLine.class).where("story_id=?", storyId).execute();
                    } else if (name2.equals("headline")) {
                        this.headline = lineObj.nextString();
                    } else if (name2.equals("topic_ids")) {
                        lineObj.nextString();
                    } else if (name2.equals("pinned")) {
                        this.pinned = lineObj.nextBoolean();
                    } else if (name2.equals("deck")) {
                        this.deck = lineObj.nextString();
                    } else if (name2.equals("style")) {
                        style = lineObj.nextString();
                    } else if (name2.equals("read")) {
                        this.read = lineObj.nextBoolean() ? 1 : 0;
                    } else if (name2.equals("image")) {
                        this.heroimage = lineObj.nextString();
                    } else if (name2.equals("image_focus")) {
                        this.hero_image_focus = lineObj.nextString();
                        if (!TextUtils.isEmpty(this.hero_image_focus)) {
                            String[] parts = this.hero_image_focus.split(",");
                            this.imageXCenter = Integer.parseInt(parts[0]);
                            this.imageYCenter = Integer.parseInt(parts[1]);
                        }
                    } else if (name2.equals("hero_origin_rect")) {
                        this.hero_image_origin_rect = lineObj.nextString();
                    } else if (name2.equals("_checksum")) {
                        this.checksum = lineObj.nextString();
                    } else if (name2.equals("sections")) {
                        lineObj.beginArray();
                        HashMap<String, String> topicFilters = Filter.filters();
                        isFiltered = 0;
                        extractTopicFilters(lineObj, topicFilters);
                        lineObj.endArray();
                    } else if (name2.equals("badge")) {
                        badgeCount = lineObj.nextInt();
                    } else if (name2.equals("canonical")) {
                        JsonToken nextType = lineObj.peek();
                        if (nextType != JsonToken.NULL) {
                            updated = lineObj.nextLong();
                        } else {
                            lineObj.skipValue();
                        }
                    } else if (name2.equals("published")) {
                        JsonToken nextType = lineObj.peek();
                        if (nextType != JsonToken.NULL) {
                            publishedTimestamp = lineObj.nextLong();
                        } else {
                            lineObj.skipValue();
                        }
                    } else if (name2.equals("published_orig")) {
                        JsonToken nextType = lineObj.peek();
                        if (nextType != JsonToken.NULL) {
                            publishedOrigTimestamp = lineObj.nextLong();
                        } else {
                            lineObj.skipValue();
                        }
                    } else if (name2.equals("short_uri")) {
                        short_uri = lineObj.nextString();
                    } else if (name2.equals("image_attribution_text")) {
                        JsonToken nextType = lineObj.peek();
                        if (nextType != JsonToken.NULL) {
                            imageAttrText = lineObj.nextString();
                        } else {
                            lineObj.skipValue();
                        }
                    } else if (name2.equals("live_mode")) {
                        status = lineObj.nextString();
                    } else if (name2.equals("thumb")) {
                        thumbImage = lineObj.nextString();
                    } else if (name2.equals("title_image")) {
                        titleImage = lineObj.nextString();
                    } else if (name2.equals("slug")) {
                        slug = lineObj.nextString();
                    } else if (name2.equals("seen")) {
                        seen = lineObj.nextBoolean();
                    } else if (name2.equals("image_attribution")) {
                        JsonToken nextType = lineObj.peek();
                        if (nextType != JsonToken.NULL) {
                            heroImageAttribution = lineObj.nextString();
                        } else {
                            lineObj.skipValue();
                        }
                    } else if (name2.equals("followed")) {
                        this.isFollowed = lineObj.nextBoolean();
                    } else if (name2.equals("update")) {
                        String description = lineObj.nextString();
                        if (description.equals("new")) {
                            deck_update = 1;
                        } else {
                            deck_update = 0;
                        }
                    } else {
                        lineObj.skipValue();
                    }
                }
                lineObj.endObject();
            } else if (name.equals("points")) {
                JsonToken nextType = lineObj.peek();
                // Only an array is parsed; an object value under "points" is skipped whole.
                if (nextType != JsonToken.BEGIN_OBJECT) {
                    lineObj.beginArray();
                    int count = 0;
                    while (lineObj.hasNext()) {
                        StoryPoint point = new StoryPoint();
                        point.storyLine = this;
                        point.parseBrief(lineObj);
                        // A positive badgeCount keeps only the first badgeCount points, for
                        // example 3 out of 5; 0 keeps all of them; a negative value keeps none,
                        // though every point is still parsed. badgeCount is only set once "story"
                        // has been read, so if "points" comes first all points are kept.
                        if (badgeCount > 0 && count < badgeCount) {
                            store_brief_point.add(point);
                        } else if (badgeCount == 0) {
                            store_brief_point.add(point);
                        }
                        count++;
                    }
                    lineObj.endArray();
                } else {
                    lineObj.skipValue();
                }
            } else if (name.equals("granularity")) {
                String def = lineObj.nextString();
                pointsOnly = def.equals("points") ? POINTS_ONLY : REGULAR;
            } else {
                lineObj.skipValue();
            }
        }

        // A seen story that is not followed counts as read, but a style of "update" then forces it
        // back to unread.
        if (!isFollowed && seen) {
            read = 1;
        }
        if (style.equals("update")) {
            read = 0;
        }
        processAttribution(heroImageAttribution, "");
        downloaded = System.currentTimeMillis();


        // Only this row and its brief points are saved; a brief has no citations, bridges or
        // related sources.
        save();
        for (StoryPoint point : store_brief_point) {
            point.save();
        }

        return this;
    }

    /**
     * A non-empty imageAttrText is used as the credit text directly and leaves
     * heroimageattribution untouched. Otherwise the raw value is stored, falls back to
     * backupCreator when empty, and is mapped through the same markers as StoryBridged, except
     * that an unrecognised value gives an empty credit text rather than passing through.
     */
    private void processAttribution(String heroImageAttribution, String backupCreator) {
        if (!TextUtils.isEmpty(imageAttrText)) {
            titleImageAttributionText = imageAttrText;
        } else {
            heroimageattribution = heroImageAttribution;
            titleImageAttributionText = "";
            if (heroimageattribution.equals("")) {
                heroimageattribution = backupCreator;
            }
            // For "url|" the text after the first "|" is used: a remainder starting with "http"
            // becomes "Source: " plus NetUtils.extractDomain's result, and a URISyntaxException
            // falls back to the bare remainder.
            if (heroimageattribution.contains("url|")) {
                String partialImageRights = heroimageattribution.substring(heroimageattribution.indexOf("|") + 1);
                if (partialImageRights == null) {
                    titleImageAttributionText = "";
                } else {
                    try {
                        if (partialImageRights.startsWith("http")) {
                            titleImageAttributionText = "Source: " + NetUtils.extractDomain(partialImageRights);
                        } else {
                            titleImageAttributionText = "Source: " + partialImageRights;
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        titleImageAttributionText = partialImageRights;
                    }
                }
            } else if (heroimageattribution.contains("reutersconnect|")) {
                // The year comes from the device calendar at parse time.
                titleImageAttributionText = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Reuters";
            } else if (heroimageattribution.contains("REUTERS")) {
                titleImageAttributionText = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Reuters";
            } else if (heroimageattribution.contains("wikimedia|")) {
                titleImageAttributionText = "CC BY-ND WikiCommons";
            } else if (heroimageattribution.contains("loc|")) {
                titleImageAttributionText = "CC BY-ND Library Of Congress";
            } else if (heroimageattribution.contains("flickr-cc|")) {
                titleImageAttributionText = "CC BY-ND Flickr";
            } else {
                titleImageAttributionText = "";
            }
        }
    }
}
