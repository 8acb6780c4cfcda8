/*
 * Persists one cited article in the Citation table, tied to a Story through the cascading Story
 * column that Story.citations queries.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Citation")
public class Citation extends Model {

    @Column(name = "title")
    public String title;

    @Column(name = "updated")
    public long updated;

    @Column(name = "created")
    public long created;

    @Column(name = "cit_id")
    public String cit_id;

    @Column(name = "canonical_url")
    public String url;

    @Column(name = "Story", onDelete = ForeignKeyAction.CASCADE)
    public Story story;

    @Column(name = "pub_date")
    public long pubdate;

    /**
     * All five keys are required and throw JSONException when absent. story and pubdate are left
     * as they were, so a row shows up in Story.citations only after story is assigned.
     */
    public Citation parse(JSONObject json) throws JSONException {
        this.title = json.getString("title");
        this.url = json.getString("url");
        this.updated = json.getLong("updated");
        this.created = json.getLong("created");
        this.cit_id = json.getString("_id");
        return this;
    }

}
