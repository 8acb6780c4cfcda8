/*
 * Persists a link from a point to another story in the Bridge table; parse fills it from JSON, and
 * BasePoint.bridges finds it through the Point column, which is declared to cascade when that
 * point is deleted.
 */
package cir.ca.models;

import cir.ca.utils.TimeFormatter;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Bridge")
public class Bridge extends Model {

    @Column(name = "headline")
    public String headline;
    @Column(name = "slug")
    public String slug;
    @Column(name = "updated")
    public long updated;
    @Column(name = "story_id")
    public String id;
    @Column(name = "published")
    public long published;
    @Column(name = "thumb")
    public String thumb;
    @Column(name = "dayWeek")
    public String bigDate;

    @Column(name = "Point", onDelete = ForeignKeyAction.CASCADE)
    public BasePoint point;

    public Bridge parse(JSONObject json) throws JSONException {
        this.updated = json.getLong("updated");
        // published is read from the "updated" key as well, so both timestamps are equal after
        // parse and bigDate is formatted from that value; a missing "updated" throws
        // JSONException.
        this.published = json.getLong("updated");
        this.slug = json.optString("slug");
        this.headline = json.optString("headline");
        this.id = json.optString("_id");
        this.thumb = json.optString("thumb");
        this.bigDate = TimeFormatter.formatBigDate(this.published).toString();
        return this;
    }

}
