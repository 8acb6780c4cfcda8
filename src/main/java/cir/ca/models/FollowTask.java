/*
 * Holds a saved request to follow or unfollow one story, with the story id and the wanted state.
 * Neither constructor sets created.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "follow_task")
public class FollowTask extends Model {

    @Column(name = "story_id")
    public String story_id;

    @Column(name = "follow")
    public boolean follow;

    @Column(name = "created_timestamp")
    public long created;

    public FollowTask(String story_id, boolean follow){
        this.story_id = story_id;
        this.follow = follow;
    }

    public FollowTask(){}
}
