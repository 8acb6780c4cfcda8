/*
 * Carries tool tip state: a story string, live, following and placeholder flags, and an integer
 * type.
 */
package cir.ca.events;

public class ToolTipEvent {

    public boolean placeholder;
    public String story;
    public boolean live;
    public boolean following;
    public int type;

    /**
     * The parameter order (story, live, following, placeholder, type) differs from the field
     * order, so callers must pass the flags in this order.
     */
    public ToolTipEvent(final String story, final boolean live, final boolean following, final boolean placeholder, final int type) {
        this.story = story;
        this.live = live;
        this.following = following;
        this.placeholder = placeholder;
        this.type = type;
    }

}
