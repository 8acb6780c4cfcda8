/*
 * Maps one source cited by a story point, parsed from JSON into an id, a name and a URL. Both
 * parsers reset updated and created to 0. Neither parser sets title, pubdate or the parent point,
 * so these keep whatever they held.
 */
package cir.ca.models;

import android.util.JsonReader;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PointSource")
public class PointSource extends Model {

    @Column(name = "StoryPoint", onDelete = Column.ForeignKeyAction.CASCADE)
    public StoryPoint point;

    @Column(name = "src_id")
    public String id;

    @Column(name = "name")
    public String name;

    @Column(name = "title")
    public String title;

    @Column(name = "canonical_url")
    public String url;

    @Column(name = "updated")
    public long updated;

    @Column(name = "created")
    public long created;

    @Column(name = "pub_date")
    public long pubdate;

    /**
     * url and _id are required and throw JSONException when missing. name becomes an empty string
     * when absent.
     */
    public PointSource parse(JSONObject link) throws JSONException {
        url = link.getString("url");
        name = link.optString("name");
        id = link.getString("_id");
        updated = 0L;
        created = 0L;
        return this;
    }

    public PointSource parse(JsonReader reader) throws IOException {
        //The attributes of the current object
        reader.beginObject();
        while (reader.hasNext()) {
            String attrName = reader.nextName();
            if (attrName.equals("_id")) {
                id = reader.nextString();
            } else if (attrName.equals("name")) {
                name = reader.nextString();
            } else if (attrName.equals("url")) {
                url = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        // These are zeroed whatever the input, matching the JSONObject parser, so a reused
        // instance keeps no earlier times.
        updated = 0L;
        created = 0L;
        reader.endObject();
        return this;
    }
}
