/*
 * Holds one bridged story as a database row tied to a parent StoryLine, and fills it from either a
 * parsed JSONObject or a streaming JsonReader. The streaming parse reads the raw fields, and it
 * takes the slug from the "sections" array through extractTopicFilters and the Filter tables. It
 * turns the image credit into display text through processAttribution, then applies the
 * placeholder codes and formats bigDate. Parsing does not save the row; StoryLine.parse saves each
 * bridge after saving itself.
 */
package cir.ca.models;

import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "StoryBridged")
public class StoryBridged extends Model {
    /**
     * Foreign key to the parent row; with CASCADE, the database deletes this row when the
     * referenced StoryLine row is deleted.
     */
    @Column(name = "StoryLine", onDelete = Column.ForeignKeyAction.CASCADE) public StoryLine storyLine;

    @Column(name = "story_id") public String id;
    @Column(name = "updated") public long updated;
    @Column(name = "headline") public String headline;
    @Column(name = "thumb") public String thumb;
    @Column(name = "slug") public String slug;
    /**
     * Stored in the "dayWeek" column and always filled from TimeUtils.formatDate(published) at the
     * end of either parse.
     */
    @Column(name = "dayWeek") public String bigDate;
    /**
     * Not a column, so it is not persisted; it is only used to build the slug suffix in the
     * JsonReader parse.
     */
    public String attribution;
    @Column(name = "published") public long published;

    public StoryBridged() {
    }

    /**
     * Both updated and published come from the "updated" key, and getLong throws JSONException
     * when that key is missing. The other keys use optString, so a missing key gives an empty
     * string. published is copied before the placeholder override, so bigDate here reflects the
     * raw server value.
     */
    public StoryBridged parse(JSONObject obj) throws JSONException {
        this.updated = obj.getLong("updated");
        this.published = obj.getLong("updated");
        this.headline = obj.optString("headline");
        if (obj.optString("image").equals("Breaking_Placeholder")) {
            this.updated = 1;
        } else if (obj.optString("image").equals("Developing_Placeholder")) {
            this.updated = 2;
        } else if (obj.optString("image").equals("Happening_Placeholder")) {
            this.updated = 3;
        }
        this.id = obj.optString("_id");
        this.thumb = obj.optString("thumb");
        bigDate = TimeUtils.formatDate(published).toString();
        return this;
    }

    /**
     * Expects the reader to sit at the start of a bridge object and consumes it through endObject.
     * Unknown keys go through skipValue so the reader stays aligned for the next array element.
     */
    public StoryBridged parse(JsonReader obj) throws IOException {
        // Both start empty so the placeholder checks and the slug fallback after the loop still
        // run when "image" or "topic_ids" is absent.
        String feature = "";
        String sourcePartial = "";
        obj.beginObject();
        while (obj.hasNext()) {
            String name = obj.nextName();
            if (name.equals("_id")) {
                this.id = obj.nextString();
            } else if (name.equals("headline")) {
                this.headline = obj.nextString();
            } else if (name.equals("topic_ids")) {
                sourcePartial = obj.nextString();
            } else if (name.equals("thumb")) {
                this.thumb = obj.nextString();
            } else if (name.equals("image")) {
                feature = obj.nextString();
            } else if (name.equals("image_attribution")) {
                processAttribution(obj.nextString());
            } else if (name.equals("updated")) {
                // A JSON null is skipped and leaves the field at 0.
                JsonToken nextType = obj.peek();
                if (nextType != JsonToken.NULL) {
                    this.updated = obj.nextLong();
                } else {
                    obj.skipValue();
                }
            } else if (name.equals("sections")) {
                // extractTopicFilters reads strings until the array ends, so endArray can follow
                // directly; only a slug it found here gets upper-cased.
                obj.beginArray();
                extractTopicFilters(obj, Filter.filters());
                if (slug != null) {
                    slug = slug.toUpperCase();
                }
                obj.endArray();
            } else if (name.equals("published")) {
                JsonToken nextType = obj.peek();
                if (nextType != JsonToken.NULL) {
                    this.published = obj.nextLong();
                } else {
                    obj.skipValue();
                }
            } else {
                obj.skipValue();
            }
        }
        // Done after the loop because "image" may come before or after "updated" in the object; a
        // placeholder value replaces updated with 1, 2 or 3.
        if (feature.equals("Breaking_Placeholder")) {
            this.updated = 1;
        } else if (feature.equals("Developing_Placeholder")) {
            this.updated = 2;
        } else if (feature.equals("Happening_Placeholder")) {
            this.updated = 3;
        }
        // published takes updated's final value, including a placeholder code, so the "published"
        // key read above is replaced before bigDate is formatted.
        published = updated;
        bigDate = TimeUtils.formatDate(published).toString();
        // Fallback when sections named nothing, for example topic_ids "abc" gives slug "ABC".
        if (slug == null) {
            slug = sourcePartial.toUpperCase();
        }
        // Example: slug "POLITICS" with attribution "Source: example.com" becomes
        // "POLITICS_Source: example.com".
        slug += "_" + attribution;
        obj.endObject();
        return this;
    }

    /**
     * Reads every string in the array. The first topic that is not "all" or "top", is absent from
     * topicFilters, and has a printable name in Filter.allFilters sets slug. A topic with no
     * printable name lets the search go on. When allFilters is empty, the first eligible topic
     * ends the search without setting slug.
     */
    private void extractTopicFilters(JsonReader obj, HashMap<String, String> topicFilters) throws IOException {
        boolean containsTopFilter = false;
        boolean slugResolved = false;
        while (obj.hasNext()) {
            String topic = obj.nextString();

            //always include top
            boolean itsTop = topic.equals("top");
            if (!containsTopFilter) {
                containsTopFilter = itsTop;
            }

            //only the first unfiltered, non-top topic names the slug
            boolean itsAll = topic.equals("all");
            if (!itsAll && !itsTop && topicFilters.get(topic) == null && !slugResolved) {
                if (Filter.allFilters.size() > 0) {
                    String printableName = Filter.allFilters.get(topic);
                    if (printableName != null) {
                        slug = printableName;
                        slugResolved = true;
                        continue;
                    }
                    slugResolved = false;
                } else {
                    slugResolved = true;
                }
            }
        }
        // Example: ["top","world"] where "world" has no printable name leaves slug null, so it
        // becomes "Top Stories".
        if (slug == null && containsTopFilter) {
            slug = "Top Stories";
        }
    }

    /**
     * The first matching marker decides the result, so a value containing "url|" takes that branch
     * even if it also holds another marker. For "url|" the text after the first "|" is used: a
     * remainder starting with "http" becomes "Source: " plus NetUtils.extractDomain's result, and
     * a URISyntaxException falls back to the bare remainder.
     */
    private void processAttribution(String heroImageAttribution) {
        if (heroImageAttribution.contains("url|")) {
            String partialImageRights = heroImageAttribution.substring(heroImageAttribution.indexOf("|") + 1);
            if (partialImageRights == null) {
                attribution = "";
            } else {
                try {
                    if (partialImageRights.startsWith("http")) {
                        attribution = "Source: " + NetUtils.extractDomain(partialImageRights);
                    } else {
                        attribution = "Source: " + partialImageRights;
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    attribution = partialImageRights;
                }
            }
        } else if (heroImageAttribution.contains("reutersconnect|")) {
            // The year comes from the device calendar at parse time, not from the image.
            attribution = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Reuters";
        } else if (heroImageAttribution.contains("REUTERS")) {
            attribution = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Reuters";
        } else if (heroImageAttribution.contains("wikimedia|")) {
            attribution = "CC BY-ND WikiCommons";
        } else if (heroImageAttribution.contains("loc|")) {
            attribution = "CC BY-ND Library Of Congress";
        } else if (heroImageAttribution.contains("flickr-cc|")) {
            attribution = "CC BY-ND Flickr";
        } else {
            // An unrecognised value passes through unchanged.
            attribution = heroImageAttribution;
        }
    }
}
