/*
 * Carries one story ID string, stored exactly as passed to the constructor.
 */
package cir.ca.events;

public class BreakingNewsUpdateEvent {

    public String storyID;

    public BreakingNewsUpdateEvent(final String storyID) {
        this.storyID = storyID;
    }

}
