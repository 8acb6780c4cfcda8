/*
 * Carries a Sturb list and a since string, both stored as given.
 */
package cir.ca.events;

import cir.ca.models.Sturb;

import java.util.List;

public class UpdateNewsListLocal {

	public List<Sturb> stubs;
	public String since;

    public UpdateNewsListLocal(final List<Sturb> stubs, final String since) {
		this.stubs = stubs;
		this.since = since;
	}

}
