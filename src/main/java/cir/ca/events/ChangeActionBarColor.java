/*
 * Carries one integer colour value, stored as passed to the constructor.
 */
package cir.ca.events;

public class ChangeActionBarColor {

    public int colorChange;

    public ChangeActionBarColor(final int colorChange) {
        this.colorChange = colorChange;
    }
}
