/*
 * Carries a list location: section, since and until strings, an integer position, a target story
 * and a length, all set together by one constructor.
 */
package cir.ca.events;

public class OrientationChange {

	public String section;
	public String since;
	public String until;
	public int position;
	public String targetStory;
	public String length;


	public OrientationChange(final String section, final String since, final String until, final int position, final String targetStory, final String length) {
        this.section = section;
        this.since = since;
        this.until = until;
        this.position = position;
        this.targetStory = targetStory;
        this.length = length;
	}

}
