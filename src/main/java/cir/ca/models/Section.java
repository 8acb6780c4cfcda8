/*
 * Persists a section in the Section table. parse fills only the id, name, slug and hero-image
 * fields from JSON and leaves position, sinceTimestamp, featured and updatedTimestamp untouched.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Section")
public class Section extends Model {

    @Column(name = "section_id")
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "slug")
    public String slug;
    @Column(name = "hero_image")
    public String heroImage;
    @Column(name = "hero_image_dimensions")
    public String heroImageDimensions;
    @Column(name = "hero_image_focus")
    public String heroImageFocus;
    @Column(name = "position")
    public int position;
    @Column(name = "since_time")
    public long sinceTimestamp;
    @Column(name = "featured")
    public boolean featured;
    @Column(name = "updated")
    public long updatedTimestamp;

    // Not Persisted.
    public boolean found = false;

    public Section() {
    }

    /**
     * _id, name, slug and hero_image are required and throw JSONException when missing. The
     * dimension and focus strings fall back to "" and are stored raw, not split into numbers.
     */
    public void parse(JSONObject json) throws JSONException {
        this.id = json.getString("_id");
        this.name = json.getString("name");
        this.slug = json.getString("slug");
        this.heroImage = json.getString("hero_image");
        this.heroImageDimensions = json.optString("hero_image_dimensions");
        this.heroImageFocus = json.optString("hero_image_focus");
    }

}
