/*
 * Persists one story point in the Point table and fills it from a server JSON object whose "type"
 * selects which "data" fields are read. parse stores the type string and also writes a numeric
 * code into created: fact and stat 0, quote 2, event 3, image 4. Image points go through
 * processAttribution, which turns a "prefix|value" attribution into display text. Bridge and
 * Source rows refer back through their "Point" column, so bridges() and sources() query those
 * children, and unroll keeps a copy of the bridges. Each point hangs off a Story whose foreign key
 * is declared to cascade on delete.
 */
package cir.ca.models;

import android.text.TextUtils;

import cir.ca.utils.TimeFormatter;
import cir.ca.utils.UrlFormatter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Point")
public class BasePoint extends Model {

    @Column(name = "data_text")
    public String dataText;
    @Column(name = "data_quote")
    public String dataQuote;
    @Column(name = "is_graphic")
    public boolean isGraphic;
    @Column(name = "marker")
    public boolean marker;
    @Column(name = "badge_update")
    public String update;
    @Column(name = "point_id")
    public String id;
    @Column(name = "data_caption")
    public String dataCaption;
    @Column(name = "data_latlon")
    public String dataLatLon;
    @Column(name = "data_location")
    public String dataLocation;
    @Column(name = "data_event_name")
    public String dataEventName;
    @Column(name = "data_time")
    public String dataTime;
    @Column(name = "data_date")
    public String dataDate;
    @Column(name = "data_author")
    public String dataAuthor;
    @Column(name = "data_alias")
    public String dataAlias;
    @Column(name = "data_zoom")
    public String dataZoom;
    @Column(name = "data_image")
    public String dataImage;
    @Column(name = "data_image_rect")
    public String dataImageRect;
    @Column(name = "data_image_width")
    public String dataImageWidth;
    @Column(name = "data_image_height")
    public String dataImageHeight;
    @Column(name = "data_image_attribution")
    public String dataImageAttribution;
    @Column(name = "data_image_attribution_text")
    public String dataImageAttributionText;
    @Column(name = "data_image_focus")
    public String dataImageFocus;
    @Column(name = "type")
    public String type;
    /**
     * Holds the per-type code set in parse, not a creation time; a type parse does not recognise
     * leaves it as it was, which is 0 on a new object.
     */
    @Column(name = "created")
    public long created;
    @Column(name = "updated")
    public long updated;
    @Column(name = "Story", onDelete = ForeignKeyAction.CASCADE)
    public Story story;

    @Column(name = "data_image_focus_x")
    public int dataImageFocusX;
    @Column(name = "data_image_focus_y")
    public int dataImageFocusY;

    /**
     * Not a column; null until unroll runs, then a snapshot of bridges() that does not follow
     * later changes to Bridge rows, while bridges() itself queries again on every call.
     */
    public List<Bridge> mUnrolledBridges;

    public List<Bridge> bridges() {
        return getMany(Bridge.class, "Point");
    }

    public List<Source> sources() {
        return getMany(Source.class, "Point");
    }

    public void unroll() {
        mUnrolledBridges = bridges();
    }

    /**
     * Requires _id, updated, type and a data object, each throwing JSONException when absent; all
     * other keys use opt getters, which give "" or false when missing. isGraphic and marker are
     * reset on every call, so reparsing an image point as another type clears its graphic flag.
     */
    public BasePoint parse(JSONObject json) throws JSONException {

        this.id = json.getString("_id");
        this.updated = json.getLong("updated");
        this.update = json.optString("update");
        this.isGraphic = false;
        this.marker = false;

        String typeStr = json.getString("type");
        this.type = typeStr;

        JSONObject data = json.getJSONObject("data");

        // fact and stat share one branch and take their caption from the "text" key rather than
        // "caption".
        if (typeStr.equals("fact") || typeStr.equals("stat")) {
            this.created = 0;
            this.dataCaption = data.optString("text");
        } else if (typeStr.equals("image")) {
            this.created = 4;
            this.dataCaption = data.optString("caption");
            this.isGraphic = data.optBoolean("graphic", false);
            this.dataImage = data.optString("image");
            processAttribution(data);
            this.dataImageRect = data.optString("origin_rect");
            this.dataImageHeight = data.optString("height");
            this.dataImageWidth = data.optString("width");
            this.dataImageFocus = data.optString("image_focus");

            // image_focus is expected as two integers "x,y": "120,45" sets dataImageFocusX to 120
            // and dataImageFocusY to 45. When the string is empty, the previous focus values are
            // kept.
            if (!TextUtils.isEmpty(this.dataImageFocus)) {
                String[] imageParts = this.dataImageFocus.split(",");
                this.dataImageFocusX = Integer.parseInt(imageParts[0]);
                this.dataImageFocusY = Integer.parseInt(imageParts[1]);
            }

        } else if (typeStr.equals("quote")) {
            this.created = 2;
            this.dataCaption = data.optString("caption");
            // optString gives "" for a missing key, so toUpperCase is never called on null.
            this.dataAuthor = data.optString("author").toUpperCase();
            this.dataAlias = data.optString("alias").toUpperCase();
            this.dataQuote = data.optString("quote");
        } else if (typeStr.equals("event")){
            this.created = 3;
            this.dataCaption = data.optString("caption");
            this.dataImage = data.optString("image");
            this.dataLatLon = data.optString("latlong");

            this.dataLocation = data.optString("location");
            // Only the first comma splits: "Arena,Main St, Springfield" gives event name "Arena"
            // and location "Main St, Springfield". With no comma, the whole string stays as the
            // location and the event name is empty.
            if (dataLocation.contains(",")) {
                this.dataEventName = dataLocation.substring(0, dataLocation.indexOf(','));
                this.dataLocation = dataLocation.substring(dataLocation.indexOf(',') + 1);
            } else {
                this.dataEventName = "";
            }
            this.dataTime = data.optString("time");
            // optString turns a JSON null into the text "null", so that value and a missing key
            // both end as an empty time instead of being formatted.
            if (this.dataTime.isEmpty() || this.dataTime.equals("null")) {
                this.dataTime = "";
            } else {
                this.dataTime = TimeFormatter.formatTime(this.dataTime);
            }
            this.dataDate = data.optString("date");
            this.dataZoom = data.optString("zoom");
        }
        return this;
    }

    /**
     * Prefixes are tested in order with contains, so the first match wins; for example
     * "url|some.site/path" becomes "Source: " plus UrlFormatter's rendering of "some.site/path".
     * An attribution with no known prefix, including an empty one, gives empty text.
     */
    private void processAttribution(JSONObject data)
    {
        dataImageAttribution = data.optString("attribution");

        if (dataImageAttribution.contains("url|")) {
            String url = dataImageAttribution.substring(dataImageAttribution.indexOf("|")+1);

            if (url == null) {
                dataImageAttributionText = "";
            }
            else {
                try {
                    dataImageAttributionText = "Source: " + UrlFormatter.format(url);
                } catch (URISyntaxException e) {
                    // On a malformed URL only the stack trace is printed, and
                    // dataImageAttributionText keeps whatever it held before, which is null on a
                    // fresh object.
                    e.printStackTrace();
                }
            }
        }
        else if (dataImageAttribution.contains("reutersconnect|")) {
            // The year comes from the device clock at parse time, not from the image.
            Calendar c = Calendar.getInstance();
            dataImageAttributionText = "Copyright " + c.get(Calendar.YEAR) + " Reuters";
        }
        else if (dataImageAttribution.contains("wikimedia|")) {
            dataImageAttributionText = "CC BY-ND WikiCommons";
        }
        else if (dataImageAttribution.contains("loc|")) {
            dataImageAttributionText = "CC BY-ND Library Of Congress";
        }
        else if (dataImageAttribution.contains("flickr-cc|")) {
            dataImageAttributionText = "CC BY-ND Flickr";
        }
        else {
            dataImageAttributionText = "";
        }

    }

}
