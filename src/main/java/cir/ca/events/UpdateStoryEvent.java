/*
 * Carries one StoryLine, stored by reference as passed in.
 */
package cir.ca.events;

import cir.ca.models.StoryLine;

public class UpdateStoryEvent {

    public StoryLine storyLine;

    public UpdateStoryEvent(final StoryLine storyLine) {
        this.storyLine = storyLine;
    }

}
