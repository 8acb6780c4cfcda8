/*
 * Carries a status flag, a story ID and a fromButton flag, all set together by the constructor.
 */
package cir.ca.events;

public class UpdateStoryBadge {

    public boolean status;
    public String storyID;
    public boolean fromButton;

    public UpdateStoryBadge(final boolean status, final String storyID, final boolean fromButton) {
        this.status = status;
        this.storyID = storyID;
        this.fromButton = fromButton;
    }

}
