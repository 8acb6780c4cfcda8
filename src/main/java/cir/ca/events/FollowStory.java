/*
 * Carries a story id with isToolBar and follow flags; the constructor always overwrites the null
 * and false field defaults.
 */
package cir.ca.events;

public class FollowStory {

    public String storyId = null;
    public boolean isToolBar = false;
    public boolean follow = false;

    public FollowStory(final String id, final boolean isTool, final boolean follow) {
        this.storyId = id;
        this.isToolBar = isTool;
        this.follow = follow;
    }

}
