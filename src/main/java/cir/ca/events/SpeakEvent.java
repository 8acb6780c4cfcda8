/*
 * Carries one story id string, stored exactly as passed at construction.
 */
package cir.ca.events;

public class SpeakEvent {

    public String storyId;

    public SpeakEvent(final String storyId) {
        this.storyId = storyId;
    }

}
