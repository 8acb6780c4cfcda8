package cir.ca.events;

/**
 * Holds the position argument unchanged.
 */
public class HighLightSelectedEvent {

    public int position;

    public HighLightSelectedEvent(final int position) {
        this.position = position;
    }

}
