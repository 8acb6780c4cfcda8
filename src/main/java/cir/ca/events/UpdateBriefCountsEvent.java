/*
 * Carries integer position, total and time values set together by the constructor.
 */
package cir.ca.events;

public class UpdateBriefCountsEvent {

    public int position;
    public int total;
    public int time;

    public UpdateBriefCountsEvent(final int position, final int total, final int time) {
        this.position = position;
        this.total = total;
        this.time = time;
    }
}
