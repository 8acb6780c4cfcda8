/*
 * Every call to parse overwrites the local read, follow and readTime state with false, false and
 * 0, so a refresh from the server discards those values. Several fields are stored under column
 * names unrelated to the field names, which matters for any raw query against this table.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted headline entry. parse maps live_mode to liveMode and splits the "x,y" image strings
 * into integers.
 */
@Table(name = "Marquee")
public class Marquee extends Model {

    @Column(name = "headline")
    public String headline;

    @Column(name = "story_id")
    public String story_id;

    @Column(name = "read_story_id")
    public String readStoryId;

    /**
     * Stored in the "category" column although it holds the image attribution.
     */
    @Column(name = "category")
    public String attribution;

    @Column(name = "image")
    public String image;

    /**
     * Stored in the "position" column; the value is the live-mode code.
     */
    @Column(name = "position")
    public int liveMode;

    @Column(name = "updated")
    public long updated;

    /**
     * Forced to -5 by parse when the attribution is "placeholder", replacing any value sent by the
     * server.
     */
    @Column(name = "badge")
    public int badge;

    @Column(name = "section")
    public String section;

    @Column(name = "read")
    public boolean isRead;

    @Column(name = "followed")
    public boolean isFollowed;

    @Column(name = "image_focus")
    public String imageFocus;

    @Column(name = "image_focus_x")
    public int imageFocusX;

    @Column(name = "image_focus_y")
    public int imageFocusY;

    @Column(name = "image_dimensions")
    public String imageDimensions;

    @Column(name = "image_dimensions_x")
    public int imageDimensionsX;

    @Column(name = "image_dimensions_y")
    public int imageDimensionsY;

    @Column(name = "read_time")
    public long readTime;

    public void parse(JSONObject json) throws JSONException {
        this.headline = json.getString("headline");
        this.story_id = json.getString("_id");
        // readStoryId starts equal to story_id on every parse.
        this.readStoryId = this.story_id;
        this.isFollowed = false;
        this.isRead = false;

        // Codes: normal 0, breaking 1, developing 2, happening 3. Any other value leaves liveMode
        // unchanged.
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

        this.image = json.optString("image");
        // attribution holds the raw image_attribution value.
        this.attribution = json.optString("image_attribution");
        this.readTime = 0;
        this.updated = json.optLong("updated");
        // Defaults to 0 when absent; the placeholder check below runs afterwards and can override
        // this.
        this.badge = json.optInt("badge", 0);

        if (this.attribution.equals("placeholder")) {
            this.badge = -5;
        }

        this.imageDimensions = json.optString("image_dimensions");
        this.imageFocus = json.optString("image_focus");

        // Unlike BasePoint and Story, an empty focus resets both coordinates to 0 instead of
        // keeping the old values; "300,200" gives imageFocusX 300 and imageFocusY 200.
        if (!this.imageFocus.equals("")) {
            String[] imageParts = this.imageFocus.split(",");
            this.imageFocusX = Integer.parseInt(imageParts[0]);
            this.imageFocusY = Integer.parseInt(imageParts[1]);
        }
        else {
            this.imageFocusX = 0;
            this.imageFocusY = 0;
        }

        // Width and height are split the same way as the focus. A value without a comma, or with
        // parts that are not integers, throws from the array index or from parseInt.
        if (!this.imageDimensions.equals("")) {
            String[] imageParts = this.imageDimensions.split(",");
            this.imageDimensionsX = Integer.parseInt(imageParts[0]);
            this.imageDimensionsY = Integer.parseInt(imageParts[1]);
        }
        else {
            this.imageDimensionsX = 0;
            this.imageDimensionsY = 0;
        }

    }
}
