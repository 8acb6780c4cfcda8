/*
 * Persists one source link of a point in the Source table; BasePoint.sources finds rows through
 * the Point column, which is declared to cascade when the point is deleted.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ForeignKeyAction;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Source")
public class Source extends Model {

    @Column(name = "canonical_url")
    public String url;
    @Column(name = "title")
    public String title;
    @Column(name = "updated")
    public long updated;
    @Column(name = "src_id")
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "created")
    public long created;
    @Column(name = "Point", onDelete = ForeignKeyAction.CASCADE)
    public BasePoint point;
    @Column(name = "pub_date")
    public long pubdate;

    /**
     * url and _id are required, and name defaults to "". updated and created are zeroed on every
     * parse, while title, pubdate and point keep their previous values.
     */
    public Source parse(JSONObject json) throws JSONException {
        this.url = json.getString("url");
        this.name = json.optString("name");
        this.id = json.getString("_id");
        this.updated = 0;
        this.created = 0;
        return this;
    }

}
