/*
 * Carries one root string, stored exactly as passed to the constructor.
 */
package cir.ca.events;

public class HideBannerEvent {

    public String root;

    public HideBannerEvent(final String root) {
        this.root = root;
    }


}
