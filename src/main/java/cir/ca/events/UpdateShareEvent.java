/*
 * Carries a story id, a share body and a headline, each stored exactly as passed to the
 * constructor.
 */
package cir.ca.events;

public class UpdateShareEvent {

    public String storyId;
    public String sharebody;
    public String headline;

    public UpdateShareEvent(final String storyId, final String sharebody, final String headline) {
        this.storyId = storyId;
        this.sharebody = sharebody;
        this.headline = headline;
    }

}
