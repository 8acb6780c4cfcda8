package cir.ca.events;

/**
 * Field i holds the position argument unchanged.
 */
public class HighLightSelectedEvent {

    public int i;

    public HighLightSelectedEvent(final int position) {
        this.i = position;
    }

}
