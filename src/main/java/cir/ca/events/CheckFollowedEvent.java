/*
 * Carries one story id string, stored exactly as passed at construction.
 */
package cir.ca.events;

public class CheckFollowedEvent {

    public String storyId;

    public CheckFollowedEvent(final String storyId) {
        this.storyId = storyId;
    }

}
