/*
 * Carries a section string and a bigName string, both stored exactly as given.
 */
package cir.ca.events;

public class ChangeSectionEvent {

    public String section;
    public String bigName;

    public ChangeSectionEvent(final String section, final String bigName) {
        this.section = section;
        this.bigName = bigName;
    }

}
