/*
 * Carries one integer count, stored exactly as passed at construction.
 */
package cir.ca.events;

public class UpdateBadgeEvent {
    public int count;


    public UpdateBadgeEvent(final int count) {
        this.count = count;
    }
}
