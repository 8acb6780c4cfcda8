/*
 * Carries a section, since and until strings and a Sturb list.
 */
package cir.ca.events;

import cir.ca.models.Sturb;

import java.util.List;

public class UpdateNewsListFromRoot {

	public String section;
    public String since;
    public String until;
    public List<Sturb> stubs;

    /**
     * The parameters come in the order since, stubs, section, until, which differs from the field
     * order.
     */
    public UpdateNewsListFromRoot(final String since, final List<Sturb> stubs, final String section, final String until) {
        this.since = since;
        this.stubs = stubs;
        this.section = section;
        this.until = until;
    }

}
