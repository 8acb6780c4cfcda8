/*
 * Holds either a list location (section, position, since, until, target id and length) or a single
 * story id, depending on which constructor built it.
 */
package cir.ca.events;

public class OpenInPaneEvent {

	public String section;
	public int position;
	public String since;
	public String until;
	public String length;
    public String storyId = null;
    public String targetId;

    /**
     * The parameters take targetId before length, unlike the field order; storyId stays null.
     */
    public OpenInPaneEvent(final String section, final int position, final String since, final String until, final String targetId, final String length) {
        this.section = section;
        this.position = position;
        this.since = since;
        this.until = until;
        this.length = length;
        this.targetId = targetId;
    }


    /**
     * The other fields stay null, and position stays 0.
     */
    public OpenInPaneEvent(final String storyId) {
        this.storyId = storyId;

    }

}
