/*
 * Stores content package-private; public shareBody is never set by the constructor.
 */
package cir.ca.events;

public class ShareContentEvent {

    String content;

    public ShareContentEvent(final String content) {
        this.content = content;
    }

    public String shareBody;

}
