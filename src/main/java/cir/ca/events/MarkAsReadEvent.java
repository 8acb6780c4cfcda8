/*
 * Carries one integer position, stored exactly as passed at construction.
 */
package cir.ca.events;

public class MarkAsReadEvent {

    public int position;

    public MarkAsReadEvent(final int position) {
        this.position = position;
    }

}
