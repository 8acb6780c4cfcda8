/*
 * Carries two integers, prevVer and currVer, set together by the constructor.
 */
package cir.ca.events;

public class WhatsNewEvent {

    public int prevVer;
    public int currVer;

    public WhatsNewEvent(final int prevVer, final int currVer) {
        this.prevVer = prevVer;
        this.currVer = currVer;
    }
}
