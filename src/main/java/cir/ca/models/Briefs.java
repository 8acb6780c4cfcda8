/*
 * Keeps a saved batch of story ids as one comma-separated list of quoted literals. It reloads the
 * matching story lines from the database.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Briefs")
public class Briefs extends Model {

    @Column(name = "stories")
    public String stories = "";

    //a quoted list of story_ids

    @Column(name = "nurp")
    public String next;

    @Column(name = "created")
    public long created = System.currentTimeMillis();

    @Column(name = "thunder")
    public int suntil = 0;

    /**
     * A comma is added only after the first entry, so adding a then b gives 'a','b'. A null id
     * becomes the text null through String.valueOf.
     */
    public void addStory(String storyId) {
        // quotes are doubled so the id stays a single SQL literal
        String escaped = String.valueOf(storyId).replace("'", "''");
        if (stories.isEmpty()) stories += "'" + escaped + "'";
        else stories += ",'" + escaped + "'";
    }

    /**
     * The stories text is placed in the in clause unchanged, so it must hold only lists built by
     * addStory.
     */
    public List<StoryLine> getStories() {
        return new Select().from(StoryLine.class).where("story_id in (" + stories + ")").execute();
    }


}
