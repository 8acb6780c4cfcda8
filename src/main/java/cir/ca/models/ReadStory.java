/*
 * Holds a saved per-story record of read state, followed state and read time, keyed by storyId. It
 * contains no parsing or lookup logic.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ReadStory")
public class ReadStory extends Model {

    @Column(name = "read_story_id")
    public String storyId;

    @Column(name = "read")
    public boolean isRead;

    @Column(name = "followed")
    public boolean isFollowed;

    @Column(name = "read_time")
    public long readTime;

}
