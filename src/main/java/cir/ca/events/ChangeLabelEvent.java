/*
 * Carries a single boolean check flag set by the constructor.
 */
package cir.ca.events;

public class ChangeLabelEvent {

    public boolean check;

    public ChangeLabelEvent(final boolean check) {
        this.check = check;
    }

}
