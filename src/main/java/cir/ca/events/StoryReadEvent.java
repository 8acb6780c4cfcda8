/*
 * Carries a list position, section, story id and followed flag, all set together by one
 * constructor in declaration order.
 */
package cir.ca.events;

public class StoryReadEvent {

    public int position;
    public String section;
    public String storyId;
    public boolean followed;

    public StoryReadEvent(final int position, final String section, final String storyId, final boolean followed) {
        this.position = position;
        this.section = section;
        this.storyId = storyId;
        this.followed = followed;
    }

}
