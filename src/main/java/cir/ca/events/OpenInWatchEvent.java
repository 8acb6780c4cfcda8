/*
 * Carries one story id string, stored exactly as passed at construction.
 */
package cir.ca.events;

public class OpenInWatchEvent {

	public String storyId;

	public OpenInWatchEvent(final String storyId) {
        this.storyId = storyId;
	}

	
	
}
