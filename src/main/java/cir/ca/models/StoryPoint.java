/*
 * Maps one point of a story between JSON and an ActiveAndroid table row. There are three parsers,
 * each filling the same public fields on `this` and returning it: one for a `JSONObject` tree, one
 * full streaming pass over a `JsonReader`, and a brief streaming pass. Each parser turns the
 * `type` string into a small numeric code kept in `created`, and routes image attribution through
 * `processAttribution`. Child links and sources parsed from a stream go into temporary lists.
 * Links already stored in the database are read back through `getMany`, and `unroll` caches those
 * links in a field.
 */
package cir.ca.models;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.utils.NetUtils;
import cir.ca.utils.TimeUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "StoryPoint")
public class StoryPoint extends Model {

    @Column(name = "point_id")
    public String id;
    /**
     * Declared as a foreign key with cascade delete, so in the schema the point's row goes away
     * when its StoryLine row is deleted.
     */
    @Column(name = "StoryLine", onDelete = Column.ForeignKeyAction.CASCADE)
    public StoryLine storyLine;
    @Column(name = "updated")
    public long updated;
    /**
     * Raw `update` string from the payload, kept separate from the numeric `updated` field.
     */
    @Column(name = "badge_update")
    public String update;
    @Column(name = "created")
    public long created;
    @Column(name = "type")
    public String type;
    @Column(name = "data_caption")
    public String dataCaption;
    @Column(name = "data_text")
    public String dataText;
    @Column(name = "data_author")
    public String dataAuthor;
    /**
     * Filled from the payload key "title", not from "alias".
     */
    @Column(name = "data_alias")
    public String dataAlias;
    @Column(name = "data_quote")
    public String dataQuote;
    @Column(name = "data_event_name")
    public String dataEventName;
    @Column(name = "data_location")
    public String dataLocation;
    @Column(name = "data_image")
    public String dataImage;
    @Column(name = "data_image_attribution")
    public String dataImageAttribution;
    @Column(name = "data_image_attribution_text")
    public String dataImageAttributionText;
    @Column(name = "data_image_rect")
    public String dataImageRect;
    @Column(name = "data_image_width")
    public String dataImageWidth;
    @Column(name = "data_image_height")
    public String dataImageHeight;
    /**
     * Set only when the focus string is non-empty, by splitting it at the comma; otherwise the
     * focus fields keep their previous value.
     */
    @Column(name = "data_image_focus_x")
    public int dataImageFocusX;
    @Column(name = "data_image_focus_y")
    public int dataImageFocusY;
    @Column(name = "data_image_focus")
    public String dataImageFocus;
    @Column(name = "data_latlon")
    public String dataLatLon;
    @Column(name = "data_date")
    public String dataDate;
    @Column(name = "data_time")
    public String dataTime;
    @Column(name = "data_zoom")
    public String dataZoom;
    @Column(name = "is_graphic")
    public boolean isGraphic;
    @Column(name = "marker")
    public boolean marker;

    /**
     * Null until `unroll` runs; after that it holds the links read from the database at that
     * moment.
     */
    public List<Link> mUnrolledLinks;

    /**
     * Queries `Link` rows whose "StoryPoint" column refers to this row, so it only finds links
     * saved against a row that already exists.
     */
    public List<Link> bridges() {
        return getMany(Link.class, "StoryPoint");
    }

    public List<PointSource> sources() {
        return getMany(PointSource.class, "StoryPoint");
    }

    /**
     * Collect child objects built by the streaming parsers; none of the parse methods save them.
     */
    public ArrayList<PointSource> tempPointSources;
    public ArrayList<Link> tempLinks;

    /**
     * Missing "_id", "updated", "type" or "data" throw `JSONException`, while the `opt` lookups
     * give "" (or the default) for absent keys. This path never touches the temporary lists or the
     * focus fields of non-image types.
     */
    public StoryPoint parse(JSONObject jp) throws JSONException {
        id = jp.getString("_id");
        updated = jp.getLong("updated");
        update = jp.optString("update");
        // The flags are reset because this object may be reused; for non-image types `isGraphic`
        // stays false.
        isGraphic = false;
        marker = false;
        type = jp.getString("type");

        JSONObject data = jp.getJSONObject("data");
        // Sets the type code in `created`: 0 for fact and stat, 4 for image, 2 for quote and 3 for
        // event. Any other type leaves `created` and all data fields as they were.
        if (type.equals("fact") || type.equals("stat")) {
            created = 0;
            dataCaption = data.optString("text");
        } else if (type.equals("image")) {
            created = 4;
            dataCaption = data.optString("caption");
            isGraphic = data.optBoolean("graphic", false);
            dataImage = data.optString("image");
            processAttribution(data.optString("attribution"));
            dataImageRect = data.optString("origin_rect");
            dataImageHeight = data.optString("height");
            dataImageWidth = data.optString("width");
            dataImageFocus = data.optString("image_focus");
            // For example, "120,45" gives X=120 and Y=45; a value without a comma makes `parts[1]`
            // fail.
            if (!TextUtils.isEmpty(dataImageFocus)) {
                String[] parts = dataImageFocus.split(",");
                dataImageFocusX = Integer.parseInt(parts[0]);
                dataImageFocusY = Integer.parseInt(parts[1]);
            }
        } else if (type.equals("quote")) {
            created = 2;
            dataCaption = data.optString("caption");
            dataAuthor = data.optString("author");
            dataAlias = data.optString("title");
            dataQuote = data.optString("quote");
        } else if (type.equals("event")) {
            created = 3;
            dataCaption = data.optString("caption");
            dataImage = data.optString("image");
            dataLatLon = data.optString("latlong");
            dataLocation = data.optString("location");
            // Only the first comma splits the string: "Summit,Geneva, CH" gives the event name
            // "Summit" and the location "Geneva, CH".
            if (dataLocation.contains(",")) {
                dataEventName = dataLocation.substring(0, dataLocation.indexOf(','));
                dataLocation = dataLocation.substring(dataLocation.indexOf(',') + 1);
            } else {
                dataEventName = "";
            }
            dataTime = data.optString("time");
            // `optString` returns the text "null" when the JSON value is null, so that string is
            // treated as empty, just like a missing time.
            if (dataTime.isEmpty() || dataTime.equals("null")) {
                dataTime = "";
            } else {
                dataTime = TimeUtils.formatTimeString(dataTime);
            }
            // Date and zoom are stored as raw strings with no formatting.
            dataDate = data.optString("date");
            dataZoom = data.optString("zoom");
        }

        return this;
    }

    /**
     * Always keeps the raw attribution, then derives display text from the first prefix tag it
     * finds, checked in the order written. The tag test uses `contains`, so the tag may appear
     * anywhere in the string.
     */
    private void processAttribution(String attribution) {
        dataImageAttribution = attribution;
        if (dataImageAttribution.contains("url|")) {
            String url = dataImageAttribution.substring(dataImageAttribution.indexOf("|")+1);
            if (url == null) {
                dataImageAttributionText = "";
            } else {
                try {
                    dataImageAttributionText = "Source: " + NetUtils.extractDomain(url);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    // If the domain can't be extracted, the whole URL text is shown instead.
                    dataImageAttributionText = url;
                }
            }
        } else if (dataImageAttribution.contains("reutersconnect|")) {
            // Reuters: Copyright <yyyy> Reuters (use current year dynamically)
            dataImageAttributionText = "Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " Reuters";
        } else if (dataImageAttribution.contains("wikimedia|")) {
            // Wiki Commons: CC BY-ND WikiCommons
            dataImageAttributionText = "CC BY-ND WikiCommons";
        } else if (dataImageAttribution.contains("loc|")) {
            // Library Of Congress: CC BY-ND Library Of Congress
            dataImageAttributionText = "CC BY-ND Library Of Congress";
        } else if (dataImageAttribution.contains("flickr-cc|")) {
            // Flickr: CC BY-ND Flickr
            dataImageAttributionText = "CC BY-ND Flickr";
        } else {
            // An attribution with no known tag is shown unchanged, and "" stays "".
            dataImageAttributionText = dataImageAttribution;
        }
    }

    /**
     * Consumes exactly one JSON object, with keys in any order. The type code is set as soon as
     * "type" is read, and unknown keys are skipped so the reader stays aligned. Unlike the
     * `JSONObject` path, it also builds child links and sources.
     */
    public StoryPoint parse(final JsonReader jr) throws IOException {
        // Fresh lists on every call, so children from an earlier parse of the same object are
        // dropped.
        tempPointSources = new ArrayList<>();
        tempLinks  = new ArrayList<>();
        isGraphic = false;
        marker = false;

        jr.beginObject();
        while (jr.hasNext()) {
            String key = jr.nextName();
            if (key.equals("_id")) {
                id = jr.nextString();
            } else if (key.equals("update")) {
                update = jr.nextString();
            } else if (key.equals("updated")) {
                updated = jr.nextLong();
            } else if (key.equals("type")) {
                type = jr.nextString();
                // Same mapping as the `JSONObject` parser; an unrecognised type keeps the old
                // `created` value.
                if (type.equals("image")) {
                    created = 4;
                } else if (type.equals("fact") || type.equals("stat")) {
                    created = 0;
                } else if (type.equals("quote")) {
                    created = 2;
                } else if (type.equals("event")) {
                    created = 3;
                }
            } else if (key.equals("data")) {
                jr.beginObject();
                while (jr.hasNext()) {
                    String dataKey = jr.nextName();
                    if (dataKey.equals("text")) {
                        dataCaption = jr.nextString();
                    } else if (dataKey.equals("graphic")) {
                        isGraphic = jr.nextBoolean();
                    } else if (dataKey.equals("graphic")) {
                        isGraphic = jr.nextBoolean();
                    } else if (dataKey.equals("image") && jr.peek() != JsonToken.NULL) {
                        dataImage = jr.nextString();
                    } else if (dataKey.equals("attribution") && jr.peek() != JsonToken.NULL) {
                        // Both attribution keys write the display text, so whichever comes later
                        // in the stream wins.
                        processAttribution(jr.nextString());
                    } else if (dataKey.equals("attribution_text") && jr.peek() != JsonToken.NULL) {
                        dataImageAttributionText = jr.nextString();
                    } else if (dataKey.equals("origin_rect") && jr.peek() != JsonToken.NULL) {
                        dataImageRect = jr.nextString();
                    } else if (dataKey.equals("height")) {
                        dataImageHeight = jr.nextString();
                    } else if (dataKey.equals("width")) {
                        dataImageWidth = jr.nextString();
                    } else if (dataKey.equals("data_image_focus")) {
                        dataImageFocus = jr.nextString();
                        if (!TextUtils.isEmpty(dataImageFocus)) {
                            String[] parts = dataImageFocus.split(",");
                            dataImageFocusX = Integer.parseInt(parts[0]);
                            dataImageFocusY = Integer.parseInt(parts[1]);
                        }
                    } else if (dataKey.equals("type")) {
                        // A "type" nested in data overwrites `type` but does not recompute
                        // `created`.
                        type = jr.nextString();
                    } else if (dataKey.equals("caption") && jr.peek() != JsonToken.NULL) {
                        dataCaption = jr.nextString();
                    } else if (dataKey.equals("marker") && jr.peek() != JsonToken.NULL) {
                        marker = jr.nextBoolean();
                    } else if (dataKey.equals("alias") && jr.peek() != JsonToken.NULL) {
                        // In this parser "alias" fills the author field and "title" fills
                        // `dataAlias`.
                        dataAuthor = jr.nextString();
                    } else if (dataKey.equals("title") && jr.peek() != JsonToken.NULL) {
                        dataAlias = jr.nextString();
                    } else if (dataKey.equals("quote")) {
                        dataQuote = jr.nextString();
                    } else if (dataKey.equals("latlong") && jr.peek() != JsonToken.NULL) {
                        dataLatLon = jr.nextString();
                    } else if (dataKey.equals("location") && jr.peek() != JsonToken.NULL) {
                        dataLocation = jr.nextString();
                        if (dataLocation.contains(",")) {
                            dataEventName = dataLocation.substring(0, dataLocation.indexOf(','));
                            dataLocation = dataLocation.substring(dataLocation.indexOf(',') + 1);
                        } else {
                            dataEventName = "";
                        }
                    } else if (dataKey.equals("time") && jr.peek() != JsonToken.NULL) {
                        if (jr.peek()==JsonToken.NULL) {
                            jr.skipValue();
                            dataTime = "";
                        } else {
                            dataTime = jr.nextString();
                        }
                        // The literal string "null" is also treated as an absent time, so it never
                        // reaches `TimeUtils`.
                        if (dataTime.isEmpty() || dataTime.equals("null")) {
                            dataTime = "";
                        } else {
                            dataTime = TimeUtils.formatTimeString(dataTime);
                        }
                    } else if (dataKey.equals("date") && jr.peek() != JsonToken.NULL) {
                        dataDate = jr.nextString();
                    } else if(dataKey.equals("zoom")) {
                        dataZoom = jr.nextString();
                    } else {
                        // Every key that is not handled must have its value consumed here, or the
                        // next `nextName` call would fail.
                        jr.skipValue();
                    }
                }
                jr.endObject();
            } else if (key.equals("bridges")) {
                // Each link gets its back-reference before it is parsed, then waits in `tempLinks`
                // for the caller to store it.
                jr.beginArray();
                while (jr.hasNext()) {
                    Link link = new Link();
                    link.point = this;
                    link.parse(jr);
                    this.tempLinks.add(link);
                }
                jr.endArray();
            } else if (key.equals("sources")) {
                // Sources follow the same pattern as links: back-reference first, then parse, then
                // held in `tempPointSources`.
                jr.beginArray();
                while (jr.hasNext()) {
                    PointSource source = new PointSource();
                    source.point = this;
                    source.parse(jr);
                    this.tempPointSources.add(source);
                }
                jr.endArray();
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();

        return this;
    }

    /**
     * Reads the same top-level and data fields as `parse(JsonReader)`, but "bridges" and "sources"
     * fall to `skipValue`, so the temporary lists are always empty afterwards. "attribution_text"
     * is also skipped here, so the display text comes only from `processAttribution`.
     */
    public StoryPoint parseBrief(final JsonReader jr) throws IOException {
        tempPointSources = new ArrayList<>();
        tempLinks  = new ArrayList<>();
        isGraphic = false;
        marker = false;

        jr.beginObject();
        while (jr.hasNext()) {
            String key = jr.nextName();
            if (key.equals("_id")) {
                id = jr.nextString();
            } else if (key.equals("update")) {
                update = jr.nextString();
            } else if (key.equals("updated")) {
                updated = jr.nextLong();
            } else if (key.equals("type")) {
                type = jr.nextString();
                if (type.equals("image")) {
                    created = 4;
                } else if (type.equals("fact") || type.equals("stat")) {
                    created = 0;
                } else if (type.equals("quote")) {
                    created = 2;
                } else if (type.equals("event")) {
                    created = 3;
                }
            } else if (key.equals("data")) {
                jr.beginObject();
                while (jr.hasNext()) {
                    String dataKey = jr.nextName();
                    if (dataKey.equals("text")) {
                        dataCaption = jr.nextString();
                    } else if (dataKey.equals("graphic")) {
                        isGraphic = jr.nextBoolean();
                    } else if (dataKey.equals("marker")) {
                        marker = jr.nextBoolean();
                    } else if (dataKey.equals("graphic")) {
                        isGraphic = jr.nextBoolean();
                    } else if (dataKey.equals("image") && jr.peek() != JsonToken.NULL) {
                        dataImage = jr.nextString();
                    } else if (dataKey.equals("attribution") && jr.peek() != JsonToken.NULL) {
                        processAttribution(jr.nextString());
                    } else if (dataKey.equals("origin_rect") && jr.peek() != JsonToken.NULL) {
                        dataImageRect = jr.nextString();
                    } else if (dataKey.equals("height")) {
                        dataImageHeight = jr.nextString();
                    } else if (dataKey.equals("width")) {
                        dataImageWidth = jr.nextString();
                    } else if (dataKey.equals("data_image_focus")) {
                        dataImageFocus = jr.nextString();
                        if (!TextUtils.isEmpty(dataImageFocus)) {
                            String[] parts = dataImageFocus.split(",");
                            dataImageFocusX = Integer.parseInt(parts[0]);
                            dataImageFocusY = Integer.parseInt(parts[1]);
                        }
                    } else if (dataKey.equals("type")) {
                        type = jr.nextString();
                    } else if (dataKey.equals("caption") && jr.peek() != JsonToken.NULL) {
                        dataCaption = jr.nextString();
                    } else if (dataKey.equals("alias") && jr.peek() != JsonToken.NULL) {
                        dataAuthor = jr.nextString();
                    } else if (dataKey.equals("title") && jr.peek() != JsonToken.NULL) {
                        dataAlias = jr.nextString();
                    } else if (dataKey.equals("quote")) {
                        dataQuote = jr.nextString();
                    } else if (dataKey.equals("latlong") && jr.peek() != JsonToken.NULL) {
                        dataLatLon = jr.nextString();
                    } else if (dataKey.equals("location") && jr.peek() != JsonToken.NULL) {
                        dataLocation = jr.nextString();
                        if (dataLocation.contains(",")) {
                            dataEventName = dataLocation.substring(0, dataLocation.indexOf(','));
                            dataLocation = dataLocation.substring(dataLocation.indexOf(',') + 1);
                        } else {
                            dataEventName = "";
                        }
                    } else if (dataKey.equals("time") && jr.peek() != JsonToken.NULL) {
                        if (jr.peek()==JsonToken.NULL) {
                            jr.skipValue();
                            dataTime = "";
                        } else {
                            dataTime = jr.nextString();
                        }
                        if (dataTime.isEmpty() || dataTime.equals("null")) {
                            dataTime = "";
                        } else {
                            dataTime = TimeUtils.formatTimeString(dataTime);
                        }
                    } else if (dataKey.equals("date") && jr.peek() != JsonToken.NULL) {
                        dataDate = jr.nextString();
                    } else if(dataKey.equals("zoom")) {
                        dataZoom = jr.nextString();
                    } else {
                        jr.skipValue();
                    }
                }
                jr.endObject();
            } else {
                // Skipping a whole array or object in a single call keeps the brief pass cheap on
                // large child lists.
                jr.skipValue();
            }
        }
        jr.endObject();

        return this;
    }

    /**
     * Runs a database query each time it is called; links added after the call don't show up until
     * it runs again.
     */
    public void unroll() {
        mUnrolledLinks = bridges();
    }
}
