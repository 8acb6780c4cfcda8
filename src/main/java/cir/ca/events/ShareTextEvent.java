/*
 * Carries selected text as a CharSequence, stored as passed in.
 */
package cir.ca.events;

public class ShareTextEvent {

    public CharSequence selectedText;

    public ShareTextEvent(final CharSequence selectedText) {
        this.selectedText = selectedText;

    }

}
