/*
 * Carries one integer position; the constructor replaces the 0 initializer.
 */
package cir.ca.events;

public class PointHighlightedEvent {

    public int position = 0;

    public PointHighlightedEvent(final int position) {
        this.position = position;
    }


}
