/*
 * Stores news sections in the database and builds static lookup maps over them. The maps stay
 * cached in static fields until the process ends. filters() must run before allFilters or
 * reverseFilters are read, since both are null until then. parse fills a section from server JSON
 * and does not touch filtered, position or the timestamps.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Filter")
public class Filter extends Model {

    public static HashMap<String, String> filters;
    public static HashMap<String, String> allFilters;
    public static HashMap<String, String> reverseFilters;

    /**
     * Counts every row, filtered or not, as of the first filters() call.
     */
    public static int sectionCount = 0;
    /**
     * Loads every Filter row once into three static maps. Later calls return the cached maps even
     * if the table changes. filters maps filtered slugs to names, allFilters maps every slug to
     * its name, and reverseFilters maps names to slugs. Hero's stream parser reads allFilters, so
     * this must run first.
     */
    public static HashMap<String, String> filters() {
        if (filters == null) {
            filters = new HashMap<>();
            allFilters = new HashMap<>();
            reverseFilters = new HashMap<>();
            // The Id >= 0 condition works as a select-all for rows with non-negative ids.
            List<Filter> filterList = new Select().from(Filter.class).where("Id >= ?", 0).execute();
            sectionCount = filterList.size();
            for (Filter filter : filterList) {
                if (filter.filtered) {
                    filters.put(filter.slug, filter.name);
                }
                // Names are used as keys here, so when two sections share a name, only the slug of
                // the later row is kept.
                reverseFilters.put(filter.name, filter.slug);
                allFilters.put(filter.slug, filter.name);
            }
        }
        return filters;
    }


    @Column(name = "featured")
    public boolean filtered = false;

    @Column(name = "breaking_filtered")
    public int breakingFiltered = 0;

    @Column(name = "section_id")
    public String id;

    @Column(name = "name")
    public String name;

    @Column(name = "since_time")
    public long sinceTimestamp;

    @Column(name = "updated")
    public long updatedTimestamp;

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

    /**
     * This is not a column, so it is never saved and starts false on every new instance.
     */
    public boolean found = false;

    /**
     * _id, name, slug and hero_image are required and throw JSONException when absent. The two
     * optional image fields become empty strings instead.
     */
    public void parse(JSONObject section) throws JSONException {
        id = section.getString("_id");
        name = section.getString("name");
        slug = section.getString("slug");
        heroImage = section.getString("hero_image");
        heroImageDimensions = section.optString("hero_image_dimensions");
        heroImageFocus = section.optString("hero_image_focus");
    }
}
