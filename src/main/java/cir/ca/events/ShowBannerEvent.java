/*
 * Carries banner text, an integer colour and a root string, each set directly by the constructor.
 */
package cir.ca.events;

public class ShowBannerEvent {

    public String text;
    public int color;
    public String root;

    public ShowBannerEvent(final String text, final int color, final String root) {
        this.text = text;
        this.color = color;
        this.root = root;
    }


}
