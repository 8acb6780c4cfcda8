/*
 * Represents one story card in a feed, parsed from server JSON into display-ready fields and saved
 * as a database row. Both parsers turn live_mode into a number, split the X,Y image strings into
 * integer parts, and mark placeholder images with badge -5. They also build a date label through
 * processDate. For pinned stories, updated is replaced with a time kept in KeyValue, so repeated
 * parses of the same pinned story give the same value. The streaming parser also derives topic and
 * isFiltered from the section list using Filter's static maps, and rewrites the image credit
 * through processAttribution.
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

@Table(name = "Hero")
public class Hero extends Model {

    /**
     * This field is kept under the position column. It holds its old value when live_mode is
     * absent or not one of the four known words.
     */
    @Column(name = "position")
    public int liveMode; //live_mode 0-Normal, 1-Breaking, 2-Developing, 3-Happening
    @Column(name = "headline")
    public String headline;
    /**
     * Comes from the server, but is forced to -5 when the raw image attribution is placeholder.
     */
    @Column(name = "badge")
    public int badge;
    /**
     * Starts as the story id and is then replaced by processDate with a time label, such as
     * Yesterday at followed by the time.
     */
    @Column(name = "read_story_id")
    public String dateOutput;
    @Column(name = "story_id")
    public String story_id;
    @Column(name = "image")
    public String image;
    @Column(name = "read")
    public boolean isRead;
    @Column(name = "followed")
    public boolean isFollowed;
    @Column(name = "category")
    public String attribution;
    /**
     * Both parsers reset this to 0.
     */
    @Column(name = "read_time")
    public long readTime;
    /**
     * Set from topic_ids. In the streaming parser, the sections key can overwrite it, or topic_ids
     * can overwrite the section name, depending on which key comes later.
     */
    @Column(name = "topic")
    public String topic;
    @Column(name = "deck")
    public String deck;
    /**
     * Treated as seconds since the epoch: processDate multiplies it by 1000 before comparing it,
     * and the pin time is stored as currentTimeMillis divided by 1000.
     */
    @Column(name = "updated")
    public long updated;
    @Column(name = "image_dimensions")
    public String imageDimensions; // X,Y
    @Column(name = "image_focus")
    public String imageFocus; // X,Y
    /**
     * These four ints are the parsed halves of the two X,Y strings. For example, 640,480 gives X
     * 640 and Y 480, and an empty string gives 0 for both.
     */
    @Column(name = "image_dimensions_x")
    public int imageDimensionsX;
    @Column(name = "image_dimensions_y")
    public int imageDimensionsY;
    @Column(name = "image_focus_x")
    public int imageFocusX;
    @Column(name = "image_focus_y")
    public int imageFocusY;
    @Column(name = "section")
    public String section;
    /**
     * Stored as an int flag that the streaming parser sets to 0 or 1.
     */
    @Column(name = "filtered")
    public int isFiltered;

    /**
     * This is not a column, so it is never saved. It only decides, during a parse, whether the
     * stored pin time replaces updated.
     */
    boolean pinned = false;

    /**
     * headline and _id are required. An unknown live_mode leaves liveMode as it was. This path
     * never calls processAttribution, so attribution keeps the raw image_attribution text, and
     * isFiltered is not touched.
     */
    public void parse(JSONObject heroStory) throws JSONException {
        headline = heroStory.getString("headline");
        story_id = heroStory.getString("_id");
        // This is a placeholder until processDate replaces it below.
        dateOutput = story_id;
        // Both flags are reset first and then overwritten by the optBoolean reads below, which
        // give false when a key is absent.
        isFollowed = isRead = false;
        // optString gives an empty string for a missing key, and that matches none of the modes.
        String livemode = heroStory.optString("live_mode");

        //fill in the liveMode
        if (livemode.equals("normal")) {
            liveMode = 0;
        } else if (livemode.equals("breaking")) {
            liveMode = 1;
        } else if (livemode.equals("developing")) {
            liveMode = 2;
        } else if (livemode.equals("happening")) {
            liveMode = 3;
        }

        image = heroStory.optString("image");
        //also mark if this story has been read and or followed
        isRead = heroStory.optBoolean("read");
        pinned = heroStory.optBoolean("pinned");
        isFollowed = heroStory.optBoolean("followed");
        attribution = heroStory.optString("image_attribution");

        readTime = 0;

        topic = heroStory.optString("topic_ids");

        deck = heroStory.optString("deck");

        // canonical is read as the update time, and optLong gives 0 when it is absent.
        updated = heroStory.optLong("canonical");

        badge = heroStory.optInt("badge", 0);
        if (attribution.equals("placeholder")) {
            badge = -5;
        }

        imageDimensions = heroStory.optString("image_dimensions"); // X,Y
        imageFocus = heroStory.optString("image_focus"); // X,Y
        // The string must be exactly two integers joined by a comma, as in 300,200. Text without a
        // comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException; neither is a JSONException.
        if (!imageFocus.equals("")) {
            String[] temp = imageFocus.split(",");
            imageFocusX = Integer.parseInt(temp[0]);
            imageFocusY = Integer.parseInt(temp[1]);
        } else {
            imageFocusX = 0;
            imageFocusY = 0;
        }
        if (!imageDimensions.equals("")) {
            String[] temp = imageDimensions.split(",");
            imageDimensionsX = Integer.parseInt(temp[0]);
            imageDimensionsY = Integer.parseInt(temp[1]);
        } else {
            imageDimensionsX = 0;
            imageDimensionsY = 0;
        }


        // This runs before the pinned check, so here the date label is built from canonical, even
        // when updated is replaced just below.
        processDate();

        if (pinned) {
            // The first parse of a pinned story records the current time in seconds under pinned_
            // followed by the id. Later parses reuse that stored value, so updated stays the same.
            String keyVal = KeyValue.get("pinned_" + story_id);
            if (keyVal == null) {
                updated = System.currentTimeMillis() / 1000;
                KeyValue.put("pinned_" + story_id, "" + (updated));
            } else {
                // The stored text is the decimal seconds value written by the branch above.
                updated = Integer.parseInt(keyVal);
            }
        }

    }

    /**
     * Calls Filter.filters() so that allFilters is loaded before sections are read. Fields whose
     * keys are absent keep prior values. Because the checks after the loop call equals on
     * attribution, imageFocus and imageDimensions, those keys must be present or already set.
     */
    public void parse(JsonReader reader) throws IOException {
        //The attributes of the current object
        reader.beginObject();
        // Cleared at the start, so a reused instance is marked filtered only by this object's
        // sections.
        isFiltered = 0;
        // Starts empty, so an object without live_mode leaves liveMode unchanged.
        String livemode = "";

        // filters holds only filtered slugs, and allFilters supplies the section names read below.
        HashMap<String, String> filters = Filter.filters();
        while (reader.hasNext()) {
            String attrName = reader.nextName();
            if (attrName.equals("_id")) {
                story_id = reader.nextString();
                // dateOutput holds the id only until processDate runs at the end.
                dateOutput = story_id;
            } else if (attrName.equals("headline")) {
                headline = reader.nextString();
            } else if (attrName.equals("image")) {
                image = reader.nextString();
            } else if (attrName.equals("topic_ids")) {
                topic = reader.nextString();
            } else if (attrName.equals("deck")) {
                deck = reader.nextString();
            } else if (attrName.equals("image_attribution")) {
                attribution = reader.nextString();
            } else if (attrName.equals("sections")) {
                // lastFiltered reflects only the last non-generic section. Example: ["us","tech"]
                // with only "us" filtered gives false, while ["tech","us"] gives true.
                boolean lastFiltered = false;
                reader.beginArray();
                boolean foundLocation = false;
                //topic becomes the name of the first section that is not filtered
                while (reader.hasNext()) {
                    String value = reader.nextString();
                    if (value.equals("all") || value.equals("top")) {
                        // generic sections are ignored
                    } else if (filters.get(value) != null) {
                        lastFiltered = true;
                    } else {
                        if (!foundLocation) {
                            // When no sections are loaded, topic keeps its topic_ids value.
                            // Otherwise a slug missing from allFilters sets topic to null.
                            if (Filter.allFilters.size() > 0) {
                                topic = Filter.allFilters.get(value);
                            }
                            // This is set even when allFilters is empty, so later sections never
                            // change topic.
                            foundLocation = true;
                        }
                        lastFiltered = false;
                    }
                }
                if(lastFiltered) isFiltered = 1;
                reader.endArray();
                //This is the live, breaking, etc
            } else if (attrName.equals("live_mode")) {
                livemode = reader.nextString();
            } else if (attrName.equals("followed")) {
                isFollowed = reader.nextBoolean();
            } else if (attrName.equals("pinned")) {
              pinned = reader.nextBoolean();
            } else if (attrName.equals("canonical")) {
                updated = reader.nextLong();
            } else if (attrName.equals("read")) {
                isRead = reader.nextBoolean();
            } else if (attrName.equals("badge")) {
                badge = reader.nextInt();
            } else if (attrName.equals("image_dimensions")) {
                // A JSON null becomes an empty string, so the split below is skipped and both
                // parts become 0.
                if (reader.peek() != JsonToken.NULL) {
                    imageDimensions = reader.nextString();
                } else {
                    reader.nextNull();
                    imageDimensions = "";
                }
            } else if (attrName.equals("image_focus")) {
                if (reader.peek() != JsonToken.NULL) {
                    imageFocus = reader.nextString();
                } else {
                    reader.nextNull();
                    imageFocus = "";
                }
            } else {
                reader.skipValue();
            }
        }
        readTime = 0;
        //fill in the liveMode
        if (livemode.equals("normal")) {
            liveMode = 0;
        } else if (livemode.equals("breaking")) {
            liveMode = 1;
        } else if (livemode.equals("developing")) {
            liveMode = 2;
        } else if (livemode.equals("happening")) {
            liveMode = 3;
        }


        // This compares the raw attribution, before processAttribution rewrites attribution.
        if (attribution.equals("placeholder")) {
            badge = -5;
        }
        // Same X,Y split as in parse(JSONObject). When the keys are absent, values kept from an
        // earlier parse are split again.
        if (!imageFocus.equals("")) {
            String[] temp = imageFocus.split(",");
            imageFocusX = Integer.parseInt(temp[0]);
            imageFocusY = Integer.parseInt(temp[1]);
        } else {
            imageFocusX = 0;
            imageFocusY = 0;
        }
        if (!imageDimensions.equals("")) {
            String[] temp = imageDimensions.split(",");
            imageDimensionsX = Integer.parseInt(temp[0]);
            imageDimensionsY = Integer.parseInt(temp[1]);
        } else {
            imageDimensionsX = 0;
            imageDimensionsY = 0;
        }
        reader.endObject();

        // Rewrites attribution into a credit line. Unmatched formats become "".
        processAttribution(attribution);
        // Runs after processAttribution and before processDate, so the date label here is built
        // from the pinned time whenever one is stored.
        if (pinned) {
            String keyVal = KeyValue.get("pinned_" + story_id);
            if (keyVal == null) {
                updated = System.currentTimeMillis() / 1000;
                KeyValue.put("pinned_" + story_id, "" + (updated));
            } else {
                updated = Integer.parseInt(keyVal);
            }
        }

        processDate();

    }

    /**
     * Compares updated, converted from seconds to milliseconds, with the starts of today and
     * yesterday kept in TimeUtils, computing them first while todayStart is still -1. A time after
     * today's start shows just the clock time. A time after yesterday's start gets a Yesterday at
     * prefix. Anything older gets a day and time.
     */
    private void processDate() {
        if (TimeUtils.todayStart == -1) {
            TimeUtils.computeWeekBoundaries();
        }
        long topicTime = updated * 1000;
        if (topicTime > TimeUtils.todayStart) {
            dateOutput = TimeUtils.formatTime(updated);
        } else if (topicTime > TimeUtils.yesterdayStart) {
            dateOutput = "Yesterday at "+ TimeUtils.formatTime(updated);
        } else {
            dateOutput = TimeUtils.formatDayAtTime(updated);
        }
    }


    /**
     * Picks a credit line by substring tests in a fixed order, so the first match wins. For url|,
     * the text after the first | in the whole string goes to NetUtils.extractDomain, which gives
     * Source: followed by its result, or that raw text when it throws URISyntaxException. Both
     * Reuters forms use the current calendar year, not the story's date. The raw value placeholder
     * matches no test.
     */
    private void processAttribution(String imageAttribution) {
        if (imageAttribution.contains("url|")) {
            String domain = imageAttribution.substring(imageAttribution.indexOf("|") + 1);
            if (domain != null) {
                try {
                    attribution = "Source: " + NetUtils.extractDomain(domain);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    attribution = domain;
                }
            }
        } else if (imageAttribution.contains("reutersconnect|")) {
            Calendar cal = Calendar.getInstance();
            attribution = "Copyright " + cal.get(Calendar.YEAR) + " Reuters";
        } else if (imageAttribution.contains("REUTERS")) {
            Calendar cal = Calendar.getInstance();
            attribution = "Copyright " + cal.get(Calendar.YEAR) + " Reuters";
        } else if (imageAttribution.contains("wikimedia|")) {
            attribution = "CC BY-ND WikiCommons";
        } else if (imageAttribution.contains("loc|")) {
            attribution = "CC BY-ND Library Of Congress";
        } else if (imageAttribution.contains("flickr-cc|")) {
            attribution = "CC BY-ND Flickr";
        } else {
            attribution = "";
        }
    }
}
