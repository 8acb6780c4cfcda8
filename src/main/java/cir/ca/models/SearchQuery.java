/*
 * Stores search entries in the SearchQuery table, whose id column is named _id. It offers the same
 * put and get upsert by name as KeyValue. put never sets type, so new rows keep the int default of
 * 0.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(id = "_id", name = "SearchQuery")
public class SearchQuery extends Model {

    @Column(name = "name")
    public String key;

    @Column(name = "type_of_thing")
    public int type;

    @Column(name = "other_data")
    public String value;

    public static void put(String key, String value) {
        SearchQuery item = new Select().from(SearchQuery.class).where("name = ?", key).executeSingle();
        if (item != null) {
            item.value = value;
        } else {
            item = new SearchQuery();
            item.key = key;
            item.value = value;
        }
        item.save();
    }

    public static String get(String key) {
        SearchQuery item = new Select().from(SearchQuery.class).where("name = ?", key).executeSingle();
        if (item != null) {
            return item.value;
        }
        return null;
    }
}
