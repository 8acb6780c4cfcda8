/*
 * Carries one section string, stored exactly as passed at construction.
 */
package cir.ca.events;

public class UpdateWearableEvent {

    public String section;

    public UpdateWearableEvent(final String section) {
        this.section = section;
    }


}
