/*
 * Carries one isToolBar flag, which the constructor always sets over its default.
 */
package cir.ca.events;

public class ShareStory {

    public boolean isToolBar = false;

    public ShareStory(final boolean isTool) {
        this.isToolBar = isTool;
    }

}
