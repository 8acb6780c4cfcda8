/*
 * Holds a saved record of one story id with a creation time. The constructor sets only the story
 * id, so created stays 0 until assigned.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "read_task")
public class ReadTask extends Model {

    @Column(name = "story_id")
    public String story_id;


    @Column(name = "created_timestamp")
    public long created;

    public ReadTask(String story_id, boolean follow){
        this.story_id = story_id;

    }

    public ReadTask(){}
}
