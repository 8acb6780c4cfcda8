/*
 * Maps one citation record for a story line to a database row. The row can be filled from an
 * already parsed JSON object or by streaming fields from a JSON reader. Both parsers write the
 * same fields and return this, so a caller can parse and save in one chain.
 */
package cir.ca.models;

import android.util.JsonReader;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Biblio")
public class Biblio extends Model {

    @Column(name = "StoryLine", onDelete = Column.ForeignKeyAction.CASCADE)
    public StoryLine storyLine;

    @Column(name = "cit_id")
    public String cit_id;

    @Column(name = "pub_date")
    public long pubdate;

    @Column(name = "title")
    public String title;

    @Column(name = "canonical_url")
    public String url;

    @Column(name = "updated")
    public long updated;

    @Column(name = "created")
    public long created;

    /**
     * Every key read here is required: getString and getLong throw JSONException when one is
     * missing. pubdate and storyLine are never set here.
     */
    public Biblio parse(JSONObject link) throws JSONException {
        title = link.getString("title");
        url = link.getString("url");
        updated = link.getLong("updated");
        created = link.getLong("created");
        cit_id = link.getString("_id");
        return this;
    }

    /**
     * The reader must sit at the start of an object. Unknown keys are skipped, and a key that is
     * absent leaves its field at the prior value.
     */
    public Biblio parse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String attrName = reader.nextName();
            if (attrName.equals("_id")) {
                cit_id = reader.nextString();
            } else if (attrName.equals("title")) {
                title = reader.nextString();
            } else if (attrName.equals("url")) {
                url = reader.nextString();
            } else if (attrName.equals("updated")) {
                updated = reader.nextLong();
            } else if (attrName.equals("created")) {
                created = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
