/*
 * A signal object with no fields, so only its type carries meaning.
 */
package cir.ca.events;

public class RefreshSectionsEvent {

    public RefreshSectionsEvent() {
    }

}
