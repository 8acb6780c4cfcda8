/*
 * Persists string key-value pairs in the Storage table as a simple upsert store. put updates the
 * single row found for a key or inserts a new one, and get returns the value or null.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "Storage")
public class KeyValue extends Model {

    @Column(name = "name")
    public String key;

    @Column(name = "stuff")
    public String value;

    /**
     * A null value is stored as is, so get then returns null, just as it does for a missing key.
     */
    public static void put(String key, String value) {
        KeyValue item = new Select().from(KeyValue.class).where("name = ?", key).executeSingle();
        if (item != null) {
            item.value = value;
        } else {
            item = new KeyValue();
            item.key = key;
            item.value = value;
        }
        item.save();
    }

    public static String get(String key) {
        KeyValue item = new Select().from(KeyValue.class).where("name = ?", key).executeSingle();
        if (item != null) {
            return item.value;
        }
        return null;
    }
}
