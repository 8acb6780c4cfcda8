/*
 * Carries a story string and a placeholder flag, both set by the constructor.
 */
package cir.ca.events;

public class LiveToolTip {

    public String story;
    public boolean placeholder;

    public LiveToolTip(final String story, final boolean placeholder) {
        this.story = story;
        this.placeholder = placeholder;
    }

}
