/*
 * Maps one linked story that belongs to a story point, filled from JSON by either of two parsers.
 * It also precomputes a display date in bigDate. Both parsers copy updated into published and
 * format bigDate from that same value, so the three always move together.
 */
package cir.ca.models;

import android.util.JsonReader;

import cir.ca.utils.TimeUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Link")
public class Link extends Model {

    @Column(name = "StoryPoint", onDelete = Column.ForeignKeyAction.CASCADE)
    public StoryPoint point;

    @Column(name = "story_id")
    public String id;

    @Column(name = "slug")
    public String slug;

    @Column(name = "headline")
    public String headline;

    @Column(name = "title")
    public String title;

    @Column(name = "thumb")
    public String thumb;

    @Column(name = "updated")
    public long updated;

    @Column(name = "published")
    public long published;

    @Column(name = "dayWeek")
    public String bigDate;

    /**
     * updated is required and is read twice, once for each time field. Every other key falls back
     * to an empty string when absent.
     */
    public Link parse(JSONObject link) throws JSONException {
        updated = link.getLong("updated");
        published =  link.getLong("updated");
        slug = link.optString("slug");
        headline = link.optString("headline");
        title = link.optString("title");
        id = link.optString("_id");
        thumb = link.optString("thumb");
        bigDate = TimeUtils.formatDate(published).toString();
        return this;
    }

    public Link parse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String attrName = reader.nextName();
            if (attrName.equals("slug")) {
                slug = reader.nextString();
            } else if (attrName.equals("_id")) {
                id = reader.nextString();
            } else if (attrName.equals("headline")) {
                headline = reader.nextString();
            } else if (attrName.equals("title")) {
                title = reader.nextString();
            } else if (attrName.equals("thumb")) {
                thumb = reader.nextString();
            } else if (attrName.equals("updated")) {
                // published and bigDate are set only here. An object without updated leaves all
                // three at their prior values, which means bigDate stays null on a new instance.
                updated = reader.nextLong();
                published = updated;
                bigDate = TimeUtils.formatDate(published).toString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
