/*
 * Holds a JSONObject story in a private field set only at construction.
 */
package cir.ca.events;

import org.json.JSONObject;

public class UpdateEvent {

    private JSONObject story;

    public UpdateEvent(final JSONObject story) {
        this.story = story;
    }

}
