/*
 * Carries one loaded page of a section: hero items, Sturb items, a more flag and since and until
 * bounds.
 */
package cir.ca.events;

import cir.ca.models.Hero;
import cir.ca.models.Sturb;

import java.util.List;

public class UpdateNewsList {

    public String section;
    public List<Hero> hero;
    public List<Sturb> stubs;
    public boolean more;
    public String since;
    public String until;
	/**
	 * This public int field does not override Object.hashCode(); like badgeCount, the constructor
	 * leaves it at 0 unless it is assigned directly.
	 */
	public int hashCode;
	public int badgeCount;

    public UpdateNewsList(final String section, final List<Hero> hero, final List<Sturb> stubs, final boolean more, final String since, final String until) {
        this.section = section;
        this.hero = hero;
        this.stubs = stubs;
        this.more = more;
        this.since = since;
        this.until = until;
    }

}
