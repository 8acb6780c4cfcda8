/*
 * Maps one story related to a story line, filled from JSON by either a tree parser or a streaming
 * parser. Server keys are renamed on the way in: title goes to headline, url to thumb and name to
 * section. Neither parser sets the parent storyLine.
 */
package cir.ca.models;

import android.util.JsonReader;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "RelatedStory")
public class RelatedStory extends Model {

    @Column(name = "StoryLine", onDelete = Column.ForeignKeyAction.CASCADE)
    public StoryLine storyLine;

    @Column(name = "story_id")
    public String story_id;

    @Column(name = "headline")
    public String headline;

    @Column(name = "thumb")
    public String thumb;

    @Column(name = "section")
    public String section;

    @Column(name = "updated")
    public long updated;

    @Column(name = "published")
    public long published;

    /**
     * _id, title and name are required and throw JSONException when absent. Both times default to
     * 0, and url defaults to an empty string.
     */
    public RelatedStory parse(JSONObject link) throws JSONException {
        story_id = link.getString("_id");
        headline = link.getString("title");
        section = link.getString("name");
        published =  link.optLong("published", 0);
        updated = link.optLong("updated", 0);
        thumb = link.optString("url");
        return this;
    }

    /**
     * Uses the same key mapping as the tree parser, but every key is optional. A missing key
     * leaves its field as it was, which is null for strings on a new instance.
     */
    public RelatedStory parse(JsonReader reader) throws IOException {
        //The attributes of the current object
        reader.beginObject();
        while (reader.hasNext()) {
            String attrName = reader.nextName();
            if (attrName.equals("_id")) {
                story_id = reader.nextString();
            } else if (attrName.equals("title")) {
                headline = reader.nextString();
            } else if (attrName.equals("url")) {
                thumb = reader.nextString();
            } else if (attrName.equals("name")) {
                section = reader.nextString();
            } else if (attrName.equals("updated")) {
                updated = reader.nextLong();
            } else if (attrName.equals("published")) {
                published = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return this;
    }
}
