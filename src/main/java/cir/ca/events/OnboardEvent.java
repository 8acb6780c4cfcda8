/*
 * Carries a single skip flag, which the constructor always sets over its false default.
 */
package cir.ca.events;

public class OnboardEvent {

    public boolean skip = false;

    public OnboardEvent(final boolean skip) {
        this.skip = skip;
    }

}
