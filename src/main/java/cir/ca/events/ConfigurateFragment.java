/*
 * Carries a story ID and a badge number; the constructor takes the ID first.
 */
package cir.ca.events;

public class ConfigurateFragment {

    public int badge;
    public String storyID;

    public ConfigurateFragment(final String storyID, final int badge) {
        this.badge = badge;
        this.storyID = storyID;
    }

}
