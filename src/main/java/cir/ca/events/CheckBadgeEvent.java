/*
 * Carries one integer count, stored exactly as passed at construction.
 */
package cir.ca.events;

public class CheckBadgeEvent {
    public int count;


    public CheckBadgeEvent(final int count) {
        this.count = count;
    }
}
