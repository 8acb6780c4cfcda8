/*
 * Carries a story id, its section and whether it is followed; the constructor sets all three
 * fields in one step.
 */
package cir.ca.events;

public class StoryFollowedEvent {

    public String storyId;
    public String section;
    public boolean followed;

    public StoryFollowedEvent(final String storyId, final String section, final boolean followed) {
        this.storyId = storyId;
        this.section = section;
        this.followed = followed;
    }

}
