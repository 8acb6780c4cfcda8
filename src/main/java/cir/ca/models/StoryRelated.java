/*
 * Persists a related-story link in the StoryRelated table, attached to a Story through the
 * cascading Story column that Story.related queries.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "StoryRelated")
public class StoryRelated extends Model {

    @Column(name = "headline")
    public String headline;
    @Column(name = "story_id")
    public String story_id;
    @Column(name = "updated")
    public long updated;
    @Column(name = "section")
    public String section;
    @Column(name = "thumb")
    public String thumb;
    @Column(name = "published")
    public long published;

    @Column(name = "Story", onDelete = ForeignKeyAction.CASCADE)
    public Story story;

    /**
     * Server keys differ from field names: title goes to headline, name to section and url to
     * thumb. _id, title and name are required, the timestamps default to 0 and thumb defaults to
     * "".
     */
    public StoryRelated parse(JSONObject json) throws JSONException {
        this.story_id = json.getString("_id");
        this.headline = json.getString("title");
        this.section = json.getString("name");
        this.published = json.optLong("published", 0);
        this.updated = json.optLong("updated", 0);
        this.thumb = json.optString("url");
        return this;
    }

}
